/*
 * Entry point the AIR runtime loads: each createContext call returns a new measurement context,
 * whatever the context type.
 */
package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * AIRが起動する拡張です。計測のコンテキストを作ります。
 */
public class PeldeVanExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new PeldeVanContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
