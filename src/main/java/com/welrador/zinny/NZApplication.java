package com.welrador.zinny;

import android.app.Activity;

import com.welrador.zinny.broker.InterfaceBrokerHandler;

/**
 * SDK 를 시작하는 클래스.
 * 게임은 {@link #initialize(Activity)}, {@link #start(Activity)} 로 시작하고, 액티비티가 onPause / onResume 될 때
 * {@link #pause()}, {@link #resume(Activity)} 를 부른다. 모두 결과를 기다리므로 메인 스레드가 아닌 스레드에서 부른다.
 */
public class NZApplication {

	private NZApplication() {
	}

	/**
	 * SDK 를 초기화한다. 설정을 읽고 플랫폼 세션을 열고 자동 로그인과 인포데스크를 불러온다.
	 *
	 * @param activity 게임 Activity
	 * @return 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> initialize(Activity activity) {
		return CoreImpl.initialize(activity);
	}

	/**
	 * SDK 를 시작한다. 인포데스크 (공지, 업데이트) 와 약관 동의를 처리한다.
	 *
	 * @param activity 게임 Activity
	 * @return 성공하면 content 가 로그인 여부
	 */
	public static NZResult<Boolean> start(Activity activity) {
		return CoreImpl.start(activity);
	}

	/**
	 * pause 뒤에 다시 돌아왔을 때 로그인과 인포데스크를 다시 확인한다.
	 *
	 * @param activity 게임 Activity
	 */
	public static NZResult<Void> resume(Activity activity) {
		return CoreImpl.resume(activity);
	}

	/**
	 * pause 뒤에 다시 돌아왔을 때 주어진 계정으로 인증한다.
	 *
	 * @param activity 게임 Activity
	 * @param account 인증할 IdP 계정
	 */
	public static NZResult<Void> resume(Activity activity, NZIdpAccount account) {
		return CoreImpl.resume(activity, account);
	}

	/**
	 * 게임이 백그라운드로 갈 때 부른다.
	 */
	public static NZResult<Void> pause() {
		return CoreImpl.pause();
	}

	/**
	 * @return 적용한 설정, 초기화 전이면 null
	 */
	public static NZConfiguration getConfiguration() {
		return CoreImpl.getConfiguration();
	}

	public static String getSdkVersion() {
		return CoreImpl.getSdkVersion();
	}

	static void initInterfaceBroker() {
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.resume", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				return NZApplication.resume(activity);
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.pause", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				return NZApplication.pause();
			}
		});
	}
}
