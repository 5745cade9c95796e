// Stand-in for the Unity engine host (com.unity3d.player.UnityPlayer), which no registry serves.
// Each message sent to the engine is logged under tag "Unity" as "gameObject.method(message)".
package com.unity3d.player;

import android.util.Log;

/** Unity engine host. */
public class UnityPlayer {

	private static final String TAG = "Unity";

	/** Sends a message to a method of a game object in the engine. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; Unity's UnitySendMessage delivers the message to the engine.
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
