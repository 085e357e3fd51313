/*
 * Stand-in for the Kakao SDK's callback delivery (not the real Kakao SDK): answers reach the
 * callbacks on the main thread, posted to the main Looper, and the account checks every account
 * call makes (session open, signed up).
 */
package stubs.kakao;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoCalls {

	/** Error codes of this stand-in. */
	public static final int ERROR_SESSION_CLOSED = -401;
	public static final int ERROR_NOT_SIGNED_UP = -101;
	public static final int ERROR_NOT_FOUND = -404;
	public static final int ERROR_INVALID_PARAM = -2;

	/** Runs the runnable on the main thread, after the current work there. */
	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static <T> void success(final ResponseCallback<T> callback, final T result) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccessForUiThread(result);
			}
		});
	}

	public static void failure(final ResponseCallback<?> callback, final int code, final String message) {
		KakaoStub.log("failure " + code + " " + message);
		post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(new ErrorResult(code, message));
			}
		});
	}

	public static void sessionClosed(final ResponseCallback<?> callback) {
		final ErrorResult errorResult = new ErrorResult(ERROR_SESSION_CLOSED, "session is closed");
		KakaoStub.log("session closed");
		post(new Runnable() {
			@Override
			public void run() {
				if (callback instanceof ApiResponseCallback) {
					((ApiResponseCallback<?>) callback).onSessionClosed(errorResult);
				} else {
					callback.onFailure(errorResult);
				}
			}
		});
	}

	public static void notSignedUp(final ResponseCallback<?> callback) {
		KakaoStub.log("not signed up");
		post(new Runnable() {
			@Override
			public void run() {
				if (callback instanceof ApiResponseCallback) {
					((ApiResponseCallback<?>) callback).onNotSignedUp();
				} else {
					callback.onFailure(new ErrorResult(ERROR_NOT_SIGNED_UP, "not signed up"));
				}
			}
		});
	}

	/**
	 * Checks that the session is open and the user signed up; otherwise answers the callback
	 * and returns false.
	 */
	public static boolean checkAccount(ResponseCallback<?> callback) {
		if (!checkSession(callback)) {
			return false;
		}
		if (!KakaoStub.bool(KakaoStub.me(), "signedUp")) {
			notSignedUp(callback);
			return false;
		}
		return true;
	}

	/** Checks only that the session is open. */
	public static boolean checkSession(ResponseCallback<?> callback) {
		Session session = Session.getCurrentSession();
		if (session == null || !session.isOpened()) {
			sessionClosed(callback);
			return false;
		}
		return true;
	}
}
