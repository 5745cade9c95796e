/*
 * Holds device and app fields set through setters and serializes them with toCsv into one
 * comma-separated line. The sent flag is separate state that only markSent changes and isSent
 * reads; toCsv does not touch it.
 */
package jp.co.dalrizo.fox.ad.net;

import java.net.URLEncoder;

/**
 * サーバー送信用の端末情報を保持し、CSV形式に変換します。
 */
public final class RequestParams {
	/**
	 * エンコード
	 */
	private static final String ENCODING = "UTF-8";

	/**
	 * 企業コード
	 */
	
	private String siteId;

	/**
	 * ユーザーID
	 */

	private String uid = null;
	
	/**
	 * osName
	 */
	
	private String osName = null;

	/**
	 * 端末種別 
	 */
	
	private String model = null;
	
	/**
	 * キャリア
	 */

	private String carrier = null;

	/**
	 * アプリケーションのバージョン情報 
	 */

	private String appVersion = null;

	/**
	 * フラグ
	 */
	
	private boolean sent = false;

	/**
	 * 各項目をURLエンコードして、カンマ区切りのCSV形式に変換します。siteIdが空の場合は空文字を返します。
	 */
	public final String toCsv() {
		String ret = null;
		// A null or empty siteId yields "" and suppresses all other fields.
		if (Strings.isEmpty(siteId)) {
			ret = "";
		} else {
			StringBuffer sb = new StringBuffer();
			try {
				// siteId is appended as is, while the five fields after it are UTF-8 URL-encoded,
				// with null shown as empty. Every value, the last one included, is followed by a
				// comma. Example: siteId "S1" with uid "a b" and the rest null gives "S1,a+b,,,,,"
				// followed by reserved1, ",", reserved2, ",".
				sb.append(siteId).append(",")
				.append(URLEncoder.encode(Strings.defaultIfEmpty(uid, ""), ENCODING)).append(",")
				.append(URLEncoder.encode(Strings.defaultIfEmpty(osName, ""), ENCODING)).append(",")
				.append(URLEncoder.encode(Strings.defaultIfEmpty(model, ""), ENCODING)).append(",")
				.append(URLEncoder.encode(Strings.defaultIfEmpty(carrier, ""), ENCODING)).append(",")
				.append(URLEncoder.encode(Strings.defaultIfEmpty(appVersion, ""), ENCODING)).append(",")
				.append(Dispatcher.reserved1).append(",")
				.append(Dispatcher.reserved2).append(",");
			} catch (Exception e) {
				// If encoding throws, the text appended before the failing field is still
				// returned.
				e.printStackTrace();
			}
			ret = sb.toString();
		}
		return ret;
	}

	public final void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final boolean isSent() {
		return sent;
	}

	/**
	 * This is one-way. No method clears the flag.
	 */
	public final void markSent() {
		this.sent = true;
	}

	public final void setOsName(String osName) {
		this.osName = osName;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
