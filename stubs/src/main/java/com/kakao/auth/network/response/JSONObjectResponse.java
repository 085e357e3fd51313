/*
 * Stand-in for the Kakao SDK's JSON object response (not the real Kakao SDK): the body of a 200
 * answer, for subclasses to read.
 */
package com.kakao.auth.network.response;

import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;

public class JSONObjectResponse extends ApiResponse {

	protected final ResponseBody body;

	public JSONObjectResponse(ResponseData responseData)
			throws ResponseBody.ResponseBodyException, ApiResponse.ApiResponseStatusError {
		if (responseData.getHttpStatusCode() != 200) {
			throw new ApiResponse.ApiResponseStatusError(responseData.getHttpStatusCode(),
					responseData.getStringData());
		}
		this.body = new ResponseBody(responseData.getStringData());
	}
}
