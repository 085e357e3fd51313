/*
 * Stand-in for the Kakao SDK's unlink callback (not the real Kakao SDK): success gives the user id.
 */
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}
