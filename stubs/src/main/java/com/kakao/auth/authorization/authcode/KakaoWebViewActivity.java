/*
 * Stand-in for the Kakao SDK's sign-in web page activity (not the real Kakao SDK). The game's
 * manifest declares it; the stand-in's session never starts it.
 */
package com.kakao.auth.authorization.authcode;

import android.app.Activity;

public class KakaoWebViewActivity extends Activity {
}
