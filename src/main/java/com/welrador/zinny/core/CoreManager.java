/*
 * Keeps the single client for the platform server: one WebSocket session, the login state
 * (account, login response, and whether this connection has logged in) and a saved account for
 * auto-login. init stores the activity and configuration, loads the saved account, initializes the
 * IdP and opens the session; every later request goes through reconnect, which reopens a dropped
 * session and logs in again when a login exists. Login, connect and sign-out calls update that
 * state, write or remove the saved account in SharedPreferences, and notify registered state
 * listeners. Text messages on the session are parsed as online pushes. Requests block until the
 * server answers.
 */
package com.welrador.zinny.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.player.LocalPlayerService;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.websocket.WebSocketClient;
import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.json.JSONValue;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 플랫폼 서버 클라이언트.
 * 플랫폼 세션(웹소켓)을 열고, 인포데스크를 불러오고, IdP 계정으로 로그인하며 그 상태를 가진다.
 * 모든 플랫폼 서비스 요청은 {@link #request(String, Map, Map, long)} 를 거친다.
 * 요청은 응답을 기다리므로 메인 스레드가 아닌 곳에서 부른다.
 */
public class CoreManager {

	private static final String TAG = "CoreManager";

	/**
	 * SharedPreferences file and key holding the saved IdP account as JSON; read once in init and
	 * rewritten by saveAccount and removeAccount.
	 */
	private static final String PREF_NAME = "zinny_core";
	private static final String KEY_IDP_ACCOUNT = "idpAccount";

	/** 세션 연결을 기다리는 시간 (ms) */
	private static final long CONNECT_TIMEOUT = 10 * 1000;

	/**
	 * URIs passed to send: infodesk through request, login through login, connect through request,
	 * and logout, unregister and requestUnregister through requestSignOut.
	 */
	private static final String URI_INFODESK = "infodesk_instance://v2/infodesk/get";
	private static final String URI_LOGIN = "auth_instance://v2/auth/login";
	private static final String URI_LOGOUT = "auth_instance://v2/auth/logout";
	private static final String URI_CONNECT = "auth_instance://v2/auth/connect";
	private static final String URI_UNREGISTER = "auth_instance://v2/auth/unregister";
	private static final String URI_REQUEST_UNREGISTER = "auth_instance://v2/auth/requestUnregister";

	/**
	 * 로그인 상태의 변화를 받는다.
	 */
	public interface CoreStateListener {
		void onLogin(String playerId);

		void onConnect(String playerId);

		void onLogout(String playerId);

		void onUnregister(String playerId);

		void onPause();

		/**
		 * 끊긴 세션을 다시 연 뒤의 재로그인이 실패했다.
		 */
		void onReconnectLoginFailed(NZResult<LoginData> result);
	}

	/**
	 * 플랫폼 세션으로 온 온라인 푸시를 받는다.
	 */
	public interface OnlinePushListener {
		void onMessage(String uri, Map<String, Object> content);
	}

	/**
	 * Created lazily; getInstance is synchronized so two threads calling it first still share one
	 * instance.
	 */
	private static CoreManager instance;

	public static synchronized CoreManager getInstance() {
		if (instance == null) {
			instance = new CoreManager();
		}
		return instance;
	}

	/**
	 * Application context, used for SharedPreferences and the device id; it stays null until init
	 * passes its checks, which is why removeAccount tests it.
	 */
	private Context context;
	private volatile Activity activity;
	private volatile NZConfiguration configuration;

	/**
	 * sessionLock guards the session field while it is opened, closed or replaced; loginLock
	 * serializes reconnect and login. reconnect takes loginLock and then sessionLock inside
	 * openSession, while init and pause take only sessionLock.
	 */
	private final Object sessionLock = new Object();
	private final Object loginLock = new Object();
	/**
	 * Replaced only in init, after the previous client is closed.
	 */
	private WebSocketClient session;

	/**
	 * 지금의 세션 연결에서 로그인했는지. 연결이 새로 열리면 다시 로그인해야 한다.
	 */
	private volatile boolean sessionLoggedIn = false;

	/**
	 * Set only by a successful loadInfodesk.
	 */
	private volatile InfodeskData infodesk;

	/** 로그인한 계정과 로그인 응답. 로그인하지 않았으면 null */
	private volatile NZIdpAccount authData;
	/**
	 * Non-null means logged in: isAuthorized, connect and requestSignOut test this field, and
	 * reconnect uses it to decide on a login again.
	 */
	private volatile LoginData loginData;

	/** autoLogin 에 쓸 저장된 계정 */
	private volatile NZIdpAccount savedAccount;

	/**
	 * CopyOnWriteArrayList lets listeners be added or removed while a notification loop runs,
	 * because each loop walks a snapshot.
	 */
	private final List<CoreStateListener> coreStateListeners = new CopyOnWriteArrayList<CoreStateListener>();
	private volatile OnlinePushListener onlinePushListener;

	private CoreManager() {
	}

	// ##########################################################
	// Lifecycle
	// ##########################################################

	/**
	 * IdP 를 초기화하고 설정의 플랫폼 서버 주소로 세션을 연다.
	 *
	 * @return 세션을 열지 못하면 9003, 주소가 없으면 3001
	 */
	public NZResult<Void> init(Activity activity, NZConfiguration configuration) {
		NZLog.d(TAG, "init: " + configuration);

		try {
			// Both checks return 4000 or 3001 before any field changes, so a rejected call leaves
			// the earlier state untouched.
			if (activity == null) {
				return NZResult.getResult(4000, "activity is null");
			}
			if (configuration == null || TextUtils.isEmpty(configuration.getPlatformServerUrl())) {
				return NZResult.getResult(3001, "platformServerUrl is not defined");
			}

			// context must be set before loadAccount, which reads SharedPreferences through it.
			this.context = activity.getApplicationContext();
			this.activity = activity;
			this.configuration = configuration;
			this.savedAccount = loadAccount();

			// The IdP result is only logged; an IdP failure does not stop the session from
			// opening.
			NZResult<Void> idpInitResult = IdpAuthManager.initialize(activity);
			NZLog.d(TAG, "idpInitResult: " + idpInitResult);

			synchronized (sessionLock) {
				// Closing the old client first means a second init leaves one open session, not
				// two.
				if (session != null) {
					session.close();
				}
				session = new WebSocketClient(URI.create(configuration.getPlatformServerUrl()), sessionListener, null);
			}

			// The result is the session-open result: success, or 9003 if the new client does not
			// connect within CONNECT_TIMEOUT.
			return openSession();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setConfiguration(NZConfiguration configuration) {
		this.configuration = configuration;
	}

	public NZConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * 세션을 닫는다. 로그인 상태는 유지하며 {@link #resume()} 에서 다시 연다.
	 */
	public NZResult<Void> pause() {
		NZLog.d(TAG, "pause");

		// Listeners hear onPause before the session closes; an exception from one listener is
		// logged so the rest still run.
		for (CoreStateListener l : coreStateListeners) {
			try {
				l.onPause();
			} catch (Exception e) {
				NZLog.e(TAG, e.toString(), e);
			}
		}

		synchronized (sessionLock) {
			if (session != null) {
				session.close();
			}
			// loginData is kept but this flag is cleared, so the reconnect in resume logs in again
			// on the new connection with the same account.
			sessionLoggedIn = false;
		}
		return NZResult.getSuccessResult();
	}

	/**
	 * 세션을 다시 열고, 로그인 상태이면 그 세션에 다시 로그인한다.
	 */
	public NZResult<Void> resume() {
		NZLog.d(TAG, "resume");
		try {
			// resume is reconnect with exceptions turned into 4001: it reopens the session and, if
			// loginData is set, logs in again with authData.
			return reconnect();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	// ##########################################################
	// Infodesk
	// ##########################################################

	/**
	 * @return 불러온 인포데스크, 아직 없으면 null
	 */
	public InfodeskData getInfodesk() {
		return infodesk;
	}

	public NZResult<InfodeskData> loadInfodesk() {
		NZLog.d(TAG, "loadInfodesk");

		try {
			// Market and app version are sent only when a configuration exists; the SDK version is
			// always sent.
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			if (configuration != null) {
				body.put("market", configuration.getMarket());
				body.put("appVersion", configuration.getAppVersion());
			}
			body.put("sdkVersion", SdkManager.getSdkVersion());

			// Timeout 0 leaves the request's default timeout in place.
			NZResult<Map<String, Object>> result = request(URI_INFODESK, null, body, 0);
			if (!result.isSuccess()) {
				return NZResult.getResult(result);
			}

			// Cached only on success, so a failed load keeps the previous infodesk.
			InfodeskData infodeskData = new InfodeskData(result.getContent());
			this.infodesk = infodeskData;
			return NZResult.getSuccessResult(infodeskData);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	// ##########################################################
	// Login
	// ##########################################################

	public boolean isAuthorized() {
		return loginData != null;
	}

	/**
	 * @return 로그인한 계정, 로그인하지 않았으면 autoLogin 이 쓸 저장된 계정 (없으면 null)
	 */
	public NZIdpAccount getAuthData() {
		// Example: right after a fresh start with a saved account, authData is null and the saved
		// account is returned; after logout both are null and null is returned.
		NZIdpAccount account = authData;
		return account != null ? account : savedAccount;
	}

	/**
	 * @return 플랫폼 accessToken, 로그인하지 않았으면 null
	 */
	public String getAccessToken() {
		LoginData data = loginData;
		return data == null ? null : data.getAccessToken();
	}

	/**
	 * @return 마지막 로그인으로 플레이어가 새로 만들어졌는지
	 */
	public boolean isFirstLogin() {
		LoginData data = loginData;
		return data != null && data.isFirstLogin();
	}

	/**
	 * 인증 오류(토큰 거부, IdP 인증 실패, 제재, 삭제 예정)인지. 인증 오류로 끝난 자동 로그인은 로그인하지 않은 채 시작을 이어간다.
	 */
	public boolean isAuthError(NZResult<LoginData> result) {
		if (result == null || result.isSuccess()) {
			return false;
		}
		int code = result.getCode();
		// Only 401, 461, 463 and 4010 count; any other failure, such as 9003 from a failed session
		// connect, returns false.
		return code == 401 || code == 461 || code == 463 || code == 4010;
	}

	/**
	 * IdP 계정으로 플랫폼에 로그인한다.
	 *
	 * @param saveAccount true 이면 다음 시작의 autoLogin 을 위해 계정을 저장한다.
	 * @return 성공하면 LoginData. 461 (제재), 463 (삭제 예정) 은 그 내용을 LoginData 로 담는다.
	 */
	public NZResult<LoginData> authorize(NZIdpAccount account, boolean saveAccount) {
		NZLog.i(TAG, "authorize: " + account + " : " + saveAccount);

		try {
			if (account == null) {
				return NZResult.getResult(4000, "account is null");
			}

			// login already stores the account and login data; authorize adds only the onLogin
			// notification, sent on success after login has released loginLock.
			NZResult<LoginData> result = login(account, saveAccount);
			if (result.isSuccess()) {
				notifyLogin(result.getContent().getPlayerId());
			}
			return result;

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 저장된 계정을 IdP 로 다시 확인한 뒤 로그인한다.
	 *
	 * @return 저장된 계정이 없으면 3002
	 */
	public NZResult<LoginData> autoLogin(Activity activity) {
		NZLog.i(TAG, "autoLogin");

		try {
			NZIdpAccount account = savedAccount;
			if (account == null) {
				return NZResult.getResult(3002, "no saved account");
			}

			// The account returned by the IdP check, not the stored one, is what gets logged in
			// and saved again; a failed check passes its code and description through unchanged.
			NZResult<NZIdpAccount> checkResult = IdpAuthManager.checkAuth(activity, account);
			NZLog.d(TAG, "checkAuthResult: " + checkResult);
			if (!checkResult.isSuccess()) {
				return NZResult.getResult(checkResult.getCode(), checkResult.getDescription());
			}

			return authorize(checkResult.getContent(), true);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 로그인한 (디바이스) 플레이어에 IdP 계정을 연동한다.
	 *
	 * @param saveAccount true 이면 연동한 계정을 autoLogin 계정으로 저장한다.
	 */
	public NZResult<Void> connect(NZIdpAccount account, boolean saveAccount) {
		NZLog.i(TAG, "connect: " + account + " : " + saveAccount);

		try {
			if (account == null) {
				return NZResult.getResult(4000, "account is null");
			}
			// Linking needs an existing platform login, so 3002 is returned before any request.
			if (!isAuthorized()) {
				return NZResult.getResult(3002, "not authorized");
			}

			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("idpCode", account.getIdpCode());
			body.put("idpId", account.getIdpId());
			body.put("accessToken", account.getAccessToken());

			NZResult<Map<String, Object>> result = request(URI_CONNECT, null, body, 0);
			if (!result.isSuccess()) {
				return NZResult.getResult(result);
			}

			// authData switches to the linked account only after the server accepts it; loginData
			// is not touched, so the player id sent to listeners is the one from the last login.
			authData = account;
			if (saveAccount) {
				saveAccount(account);
			}

			String playerId = loginData.getPlayerId();
			for (CoreStateListener l : coreStateListeners) {
				try {
					l.onConnect(playerId);
				} catch (Exception e) {
					NZLog.e(TAG, e.toString(), e);
				}
			}
			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 플랫폼과 IdP 에서 로그아웃하고 저장된 계정을 지운다.
	 */
	public NZResult<Void> logout() {
		NZLog.i(TAG, "logout");

		try {
			// The platform sign-out runs first; if it fails, the IdP and local state are left as
			// they were.
			NZResult<Void> result = requestSignOut(URI_LOGOUT);
			if (!result.isSuccess()) {
				return result;
			}

			// authData is read here, before onSignedOut clears it; the IdP result is only logged,
			// so an IdP failure still lets the logout succeed.
			NZResult<Void> idpLogoutResult = IdpAuthManager.logout(authData);
			NZLog.d(TAG, "idpLogoutResult: " + idpLogoutResult);

			onSignedOut(false);
			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 플랫폼에서 로그아웃하고 저장된 계정을 지운다. IdP 로그인은 그대로 둔다.
	 */
	public NZResult<Void> unauthorize() {
		NZLog.i(TAG, "unauthorize");

		try {
			// Same steps as logout without the IdP logout, so the IdP session stays signed in.
			NZResult<Void> result = requestSignOut(URI_LOGOUT);
			if (!result.isSuccess()) {
				return result;
			}

			onSignedOut(false);
			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 플레이어를 서버에서 삭제하고 IdP 연결을 끊는다.
	 */
	public NZResult<Void> unregister() {
		NZLog.i(TAG, "unregister");

		try {
			NZResult<Void> result = requestSignOut(URI_UNREGISTER);
			if (!result.isSuccess()) {
				return result;
			}

			// The IdP account is read before onSignedOut clears authData, and the IdP result is
			// only logged.
			NZResult<Void> idpUnregisterResult = IdpAuthManager.unregister(authData);
			NZLog.d(TAG, "idpUnregisterResult: " + idpUnregisterResult);

			// true makes listeners receive onUnregister instead of onLogout.
			onSignedOut(true);
			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 플레이어를 삭제 예정으로 표시하고 로그아웃한다.
	 * 다음 로그인은 {@link LocalPlayerService#cancelForRemove(String)} 전까지 463 이다.
	 */
	public NZResult<Void> requestUnregister() {
		NZLog.i(TAG, "requestUnregister");

		try {
			NZResult<Void> result = requestSignOut(URI_REQUEST_UNREGISTER);
			if (!result.isSuccess()) {
				return result;
			}

			// Listeners get onUnregister here as well, but the IdP is not contacted.
			onSignedOut(true);
			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * IdP 에서 로그아웃하고 저장된 계정을 지운다.
	 *
	 * @param account null 이면 지금 계정
	 */
	public NZResult<Void> idpLogout(NZIdpAccount account) {
		NZLog.i(TAG, "idpLogout: " + account);

		try {
			// The target is resolved before removeAccount because getAuthData may return the saved
			// account, which removeAccount clears. The platform login itself is not ended here.
			NZIdpAccount target = account != null ? account : getAuthData();
			removeAccount();
			if (target == null) {
				return NZResult.getSuccessResult();
			}
			return IdpAuthManager.logout(target);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	public void addCoreStateListener(CoreStateListener listener) {
		// Null is ignored; duplicates are not checked, so a listener added twice is notified twice
		// and remove takes out one copy.
		if (listener != null) {
			coreStateListeners.add(listener);
		}
	}

	public void removeCoreStateListener(CoreStateListener listener) {
		coreStateListeners.remove(listener);
	}

	// ##########################################################
	// Request
	// ##########################################################

	/**
	 * 플랫폼 서버에 요청하고 응답을 기다린다. 세션이 끊겼으면 다시 열고 로그인 상태를 되살린다.
	 *
	 * @param timeoutMs 0 이하이면 기본값
	 * @return 성공하면 응답의 content. 실패하면 서버의 status 와 desc (시간 초과 9002, 연결 없음 9003)
	 */
	public NZResult<Map<String, Object>> request(String uri, Map<String, Object> header, Map<String, Object> body, long timeoutMs) {
		try {
			// Every request passes through reconnect first; if reopening or logging in again
			// fails, its code is returned and nothing is sent.
			NZResult<Void> reconnectResult = reconnect();
			if (!reconnectResult.isSuccess()) {
				return NZResult.getResult(reconnectResult);
			}

			ServerResult result = send(uri, header, body, timeoutMs);
			// Converts the server's result into an NZResult without further checks.
			return NZResult.getResult(result);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	public void setOnlinePushListener(OnlinePushListener listener) {
		this.onlinePushListener = listener;
	}

	// ##########################################################
	// Internal
	// ##########################################################

	/**
	 * 세션이 닫혀 있으면 열고 연결될 때까지 기다린다.
	 */
	private NZResult<Void> openSession() {
		synchronized (sessionLock) {
			// Before init has created a client there is nothing to open, so 3001 is returned.
			if (session == null) {
				return NZResult.getResult(3001, "not initialized");
			}
			// An already connected session returns at once and keeps its sessionLoggedIn value.
			if (session.isConnected()) {
				return NZResult.getSuccessResult();
			}

			// Cleared before connecting because a new connection needs its own login, which
			// reconnect detects through this flag.
			sessionLoggedIn = false;
			// Blocks up to CONNECT_TIMEOUT, 10 000 ms, while holding sessionLock, so init and
			// pause on other threads wait for it.
			if (!session.connect(CONNECT_TIMEOUT)) {
				NZLog.e(TAG, "session connect failed: " + configuration.getPlatformServerUrl());
				return NZResult.getResult(9003, "session connect failed");
			}
			return NZResult.getSuccessResult();
		}
	}

	/**
	 * 세션을 열고, 로그인 상태인데 이 세션에서 로그인하지 않았으면 다시 로그인한다.
	 */
	private NZResult<Void> reconnect() {
		// Holding loginLock means concurrent requests after a drop trigger one login: a second
		// thread waits, then finds sessionLoggedIn already true and skips the login.
		synchronized (loginLock) {
			NZResult<Void> openResult = openSession();
			if (!openResult.isSuccess()) {
				return openResult;
			}

			if (loginData != null && !sessionLoggedIn) {
				NZLog.i(TAG, "reconnect: login again");
				// Logs in again with the current account and saveAccount false, so the stored
				// account is not rewritten.
				NZResult<LoginData> loginResult = login(authData, false);
				if (!loginResult.isSuccess()) {
					// Only auth errors drop the login state; any other failure keeps loginData, so
					// a later request tries the login again.
					if (isAuthError(loginResult)) {
						clearLogin();
					}
					// Listeners hear about the failure in both cases, and the caller's request
					// fails with the login's code.
					for (CoreStateListener l : coreStateListeners) {
						try {
							l.onReconnectLoginFailed(loginResult);
						} catch (Exception e) {
							NZLog.e(TAG, e.toString(), e);
						}
					}
					return NZResult.getResult(loginResult);
				}
			}
			return NZResult.getSuccessResult();
		}
	}

	private NZResult<LoginData> login(NZIdpAccount account, boolean saveAccount) {
		// Java monitors are reentrant, so reconnect calling login while holding loginLock does not
		// block itself.
		synchronized (loginLock) {
			NZResult<Void> openResult = openSession();
			if (!openResult.isSuccess()) {
				return NZResult.getResult(openResult);
			}

			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("idpCode", account.getIdpCode());
			body.put("idpId", account.getIdpId());
			body.put("accessToken", account.getAccessToken());
			body.put("deviceId", DeviceUtil.getDeviceId(context));

			ServerResult result = send(URI_LOGIN, null, body, 0);

			LoginData data = null;
			// LoginData is built whenever the content is a map, even on failure, so that 461 and
			// 463 results carry their details to the caller.
			if (result.getContent() instanceof Map) {
				data = new LoginData(result.getContent());
			}
			// A failed login changes no state: the previous authData, loginData and saved account
			// remain.
			if (!result.isSuccess()) {
				NZLog.w(TAG, "login failed: " + result);
				return NZResult.getResult(result.getCode(), result.getDescription(), data);
			}

			authData = account;
			loginData = data;
			// Marks this connection as logged in so reconnect does not repeat the login.
			sessionLoggedIn = true;
			if (saveAccount) {
				saveAccount(account);
			}

			// The local player is requested after the login state is set; its result is only
			// logged, so a failure there does not fail the login.
			NZResult<?> localPlayerResult = LocalPlayerService.requestLocalPlayer();
			NZLog.d(TAG, "localPlayerResult: " + localPlayerResult);

			return NZResult.getSuccessResult(data);
		}
	}

	/**
	 * 로그아웃, 삭제, 삭제 요청을 서버에 보낸다.
	 */
	private NZResult<Void> requestSignOut(String uri) {
		// Returns 3002 before any network call when not logged in.
		if (!isAuthorized()) {
			return NZResult.getResult(3002, "not authorized");
		}
		NZResult<Map<String, Object>> result = request(uri, null, null, 0);
		return NZResult.getResult(result);
	}

	/**
	 * 서버에서 로그아웃(또는 삭제)된 뒤 로그인 상태와 저장된 계정을 지우고 알린다.
	 */
	private void onSignedOut(boolean unregister) {
		// The player id is read before clearLogin sets loginData to null.
		String playerId = loginData.getPlayerId();
		clearLogin();
		// The saved account is removed as well, so a later autoLogin returns 3002 until a new
		// login saves one.
		removeAccount();

		for (CoreStateListener l : coreStateListeners) {
			try {
				if (unregister) {
					l.onUnregister(playerId);
				} else {
					l.onLogout(playerId);
				}
			} catch (Exception e) {
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}

	private ServerResult send(String uri, Map<String, Object> header, Map<String, Object> body, long timeoutMs) {
		ServerRequest request = new ServerRequest(uri);
		// Header and body entries are added only when given; a null body, as in requestSignOut,
		// sends the request with no body entries.
		if (header != null) {
			request.putAllHeader(header);
		}
		if (body != null) {
			request.putAllBody(body);
		}
		// A timeout of 0 or below keeps the ServerRequest default.
		if (timeoutMs > 0) {
			request.setTimeout(timeoutMs);
		}

		NZLog.d(TAG, "request: " + request);
		// Blocks until the response arrives or the request times out, which gives 9002.
		ServerResult result = session.request(request);
		NZLog.d(TAG, "result: " + result);
		return result;
	}

	private void notifyLogin(String playerId) {
		for (CoreStateListener l : coreStateListeners) {
			try {
				l.onLogin(playerId);
			} catch (Exception e) {
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}

	/**
	 * Clears only the in-memory login and local player; the saved account stays, so a reconnect
	 * that ends with an auth error still leaves autoLogin something to try.
	 */
	private void clearLogin() {
		authData = null;
		loginData = null;
		sessionLoggedIn = false;
		LocalPlayerService.clearLocalPlayer();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private void saveAccount(NZIdpAccount account) {
		savedAccount = account;
		// commit writes the preferences before returning, on the calling thread.
		getPreferences().edit().putString(KEY_IDP_ACCOUNT, account.toJSONString()).commit();
	}

	private void removeAccount() {
		savedAccount = null;
		// Before init there is no context, so only the in-memory copy is cleared.
		if (context != null) {
			getPreferences().edit().remove(KEY_IDP_ACCOUNT).commit();
		}
	}

	@SuppressWarnings("unchecked")
	private NZIdpAccount loadAccount() {
		// Only a stored value that parses to a JSON object becomes an account; anything else
		// leaves no saved account.
		Object account = JSONValue.parse(getPreferences().getString(KEY_IDP_ACCOUNT, null));
		if (account instanceof Map) {
			return new NZIdpAccount((Map<String, Object>) account);
		}
		return null;
	}

	/**
	 * 플랫폼 세션의 상태와 메시지. 기다리는 요청의 응답이 아닌 메시지는 온라인 푸시다.
	 */
	private final WebSocketClient.Listener sessionListener = new WebSocketClient.Listener() {
		@Override
		public void onConnect() {
			NZLog.i(TAG, "session onConnect");
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onMessage(String message) {
			NZLog.d(TAG, "session onMessage: " + message);

			Object parsed = JSONValue.parse(message);
			// Text frames are read as arrays of the form [uri, header, {content}]; anything that
			// is not an array of at least three items is ignored. Example: an array of "a", an
			// object and {"content":{"k":1}} calls onMessage with "a" and {k=1}.
			if (parsed instanceof List && ((List<Object>) parsed).size() >= 3) {
				List<Object> push = (List<Object>) parsed;
				Object content = push.get(2) instanceof Map ? ((Map<String, Object>) push.get(2)).get("content") : null;
				OnlinePushListener listener = onlinePushListener;
				// The push is dropped when no listener is set or when content is not a JSON
				// object.
				if (listener != null && content instanceof Map) {
					listener.onMessage(String.valueOf(push.get(0)), (Map<String, Object>) content);
				}
			}
		}

		@Override
		public void onMessage(byte[] data) {
			NZLog.d(TAG, "session onMessage: " + data.length + " bytes");
		}

		@Override
		public void onDisconnect(int code, String reason) {
			NZLog.i(TAG, "session onDisconnect: " + code + " : " + reason);
			// Marks the login as stale so the next request's reconnect logs in again once
			// openSession has connected.
			sessionLoggedIn = false;
		}

		@Override
		public void onError(Exception error) {
			NZLog.e(TAG, "session onError: " + error);
		}
	};
}
