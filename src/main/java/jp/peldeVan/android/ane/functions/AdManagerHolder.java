/*
 * Holds one public mutable static AdManager reference, null until something assigns it.
 */
package jp.peldeVan.android.ane.functions;

import jp.peldeVan.android.AdManager;

/**
 * LtvFunctionsが共有するAdManagerを保持します。
 */
public final class AdManagerHolder {

	public static AdManager adManager;

	private AdManagerHolder() {
	}
}
