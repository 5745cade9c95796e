/*
 * Receives the outcome of server sends and only logs it at debug level under one tag, and holds
 * two package-visible reserved CSV fields that start empty.
 */
package jp.co.dalrizo.fox.ad.net;

import android.util.Log;

import java.util.List;

/**
 * サーバー送信の結果を受け取ります。送信情報のCSVの予約項目も保持します。
 */
public final class Dispatcher {

	private static final String TAG = "F.O.X Dispatcher";

	/**
	 * 予約項目1
	 */
	static String reserved1 = Strings.EMPTY;

	/**
	 * 予約項目2
	 */
	static String reserved2 = Strings.EMPTY;

	private Dispatcher() {
	}

	/**
	 * 送信成功を通知します。
	 */
	public static void reportSuccess() {
		Log.d(TAG, "send succeeded");
	}

	/**
	 * 送信失敗を通知します。
	 * @param urls 送信に失敗した情報のリスト
	 */
	public static void reportFailure(List urls) {
		// The list is joined through string concatenation, so a null list logs as "send failed:
		// null".
		Log.d(TAG, "send failed: " + urls);
	}
}
