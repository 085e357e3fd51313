/*
 * Stand-in for the Kakao SDK's REST response (not the real Kakao SDK).
 */
package com.kakao.auth.network.response;

public class ApiResponse {

	/** The server answered with an HTTP status other than 200. */
	public static class ApiResponseStatusError extends Exception {
		private static final long serialVersionUID = 1L;

		private final int httpStatusCode;

		public ApiResponseStatusError(int httpStatusCode, String message) {
			super(message);
			this.httpStatusCode = httpStatusCode;
		}

		public int getHttpStatusCode() {
			return httpStatusCode;
		}
	}
}
