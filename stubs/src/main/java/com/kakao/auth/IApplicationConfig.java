/*
 * Stand-in for the Kakao SDK's application settings (not the real Kakao SDK), given by the game's
 * adapter.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

public interface IApplicationConfig {
	Activity getTopActivity();

	Context getApplicationContext();
}
