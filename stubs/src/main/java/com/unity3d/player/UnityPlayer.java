/*
 * Stand-in for Unity's player (the host engine, not rebuilt here). The SDK loads it by reflection
 * and calls UnitySendMessage; this one hands each message to a listener, or to standard output.
 */
package com.unity3d.player;

public class UnityPlayer {

	/** Hears what the SDK sends to Unity. */
	public interface Listener {
		void onMessage(String gameObject, String method, String message);
	}

	private static volatile Listener listener;

	public static void setListener(Listener listener) {
		UnityPlayer.listener = listener;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Listener current = listener;
		if (current != null) {
			current.onMessage(gameObject, method, message);
		} else {
			System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
		}
	}
}
