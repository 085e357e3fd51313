/*
 * Forwards online push messages from the core manager to registered listeners. initialize installs
 * one core listener, and each message it receives goes to every listener registered so far, in
 * registration order.
 */
package com.welrador.zinny;

import android.content.Context;

import com.welrador.zinny.core.CoreManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 플랫폼 세션으로 오는 온라인 푸시를 받는 기능을 제공하는 클래스.
 */
public class NZSession {

	private static final String TAG = "NZSession";

	/**
	 * LinkedHashSet keeps registration order and ignores a listener added twice. All access holds
	 * this set's monitor.
	 */
	private static final Set<NZOnlinePushListener> onlinePushListeners = new LinkedHashSet<NZOnlinePushListener>();

	/**
	 * 온라인 푸시를 받는다. 세션 스레드에서 불린다.
	 */
	public interface NZOnlinePushListener {
		/**
		 * @param message 푸시의 content
		 */
		void onMessage(Map<String, Object> message);
	}

	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");

		CoreManager.getInstance().setOnlinePushListener(new CoreManager.OnlinePushListener() {
			@Override
			public void onMessage(String uri, Map<String, Object> content) {
				notifyOnlinePushMessage(uri, content);
			}
		});
	}

	/**
	 * 온라인 푸시를 받을 대상을 등록한다. null 은 무시한다.
	 */
	public static void registerOnlinePushListener(NZOnlinePushListener l) {
		NZLog.d(TAG, "registerOnlinePushListener: " + l);
		if (l == null) {
			return;
		}
		synchronized (onlinePushListeners) {
			onlinePushListeners.add(l);
		}
	}

	private static void notifyOnlinePushMessage(String uri, Map<String, Object> content) {
		NZLog.d(TAG, "notifyOnlinePushMessage: " + uri + " : " + content);

		synchronized (onlinePushListeners) {
			// Iterating a copy lets a listener register another listener inside onMessage without
			// a ConcurrentModificationException. Listeners receive only the content; the uri is
			// only logged.
			for (NZOnlinePushListener l : new ArrayList<NZOnlinePushListener>(onlinePushListeners)) {
				try {
					// An exception from one listener is logged and does not stop delivery to the
					// rest.
					l.onMessage(content);
				} catch (Exception e) {
					NZLog.e(TAG, e.toString(), e);
				}
			}
		}
	}
}
