/*
 * Stand-in for the Kakao SDK's account error (not the real Kakao SDK): why an age authentication
 * failed.
 */
package com.kakao.auth.callback;

public class AccountErrorResult {

	/** Why the authentication failed, with its numeric value. */
	public enum Status {
		FAILED(-1);

		private final int value;

		Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Status status;
	private final String errorMessage;

	public AccountErrorResult(Status status, String errorMessage) {
		this.status = status;
		this.errorMessage = errorMessage;
	}

	public Status getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "AccountErrorResult{status=" + status + ", errorMessage='" + errorMessage + "'}";
	}
}
