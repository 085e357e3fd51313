/*
 * Stand-in for the Kakao SDK's exception (not the real Kakao SDK): an error with its type.
 */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public enum ErrorType {
		CANCELED_OPERATION,
		MISS_CONFIGURATION,
		ILLEGAL_ARGUMENT,
		AUTHORIZATION_FAILED
	}

	private final ErrorType errorType;

	public KakaoException(ErrorType errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	@Override
	public String toString() {
		return "KakaoException{errorType=" + errorType + ", message=" + getMessage() + "}";
	}
}
