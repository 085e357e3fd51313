/*
 * Stand-in for the Kakao SDK's in-game status callback (not the real Kakao SDK).
 */
package com.kakao.reach.ingame.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;

public abstract class IngameStatusResponseCallback extends ApiResponseCallback<IngameStatus> {
}
