package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZResult;

/**
 * IdP 하나의 인증 처리. IdpAuthManager 가 IdP 코드별로 하나씩 만들어 사용한다.
 */
public interface IdpAuthHandler {

	/**
	 * SDK 초기화 때 불린다. 실패하면 그 결과가 이 IdP 를 사용할 때마다 반환된다.
	 */
	NZResult<Void> initialize(Activity activity);

	/**
	 * IdP 로그인 후 계정을 반환한다.
	 */
	NZResult<NZIdpAccount> idpLogin(Activity activity);

	/**
	 * 저장된 계정이 아직 유효한지 확인하고, 갱신된 계정을 반환한다.
	 */
	NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount);

	NZResult<Void> logout();

	NZResult<Void> unregister();

	/**
	 * IdP 로그인 화면의 activity 결과를 처리한다. 처리하지 못하면 실패를 반환한다.
	 */
	NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 저장해 둔 activity 결과로 IdP 로그인을 마치고 계정을 반환한다.
	 */
	NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data);
}
