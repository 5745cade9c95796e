/*
 * Exposes LTV conversion calls to an AIR native extension. A lazily built LtvManager is kept in a
 * static field next to an AdManager held in AdManagerHolder. Parameters added through
 * AddParamFunction accumulate on the shared LtvManager until a conversion is sent, and clearParam
 * then empties them. Callers therefore add their parameters first and send last. Each handler
 * returns null and prints any exception.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

public final class LtvFunctions {

	/**
	 * This field is shared by all handlers and contexts, and stays null until initManagers first
	 * runs.
	 */
	public static LtvManager ltvManager;

	// マネージャーをリセットする
	private static void resetManagers() {
		// Clearing both fields makes the next initManagers call build fresh managers bound to that
		// call's Activity.
		AdManagerHolder.adManager = null;
		ltvManager = null;
	}
	
	/**
	 * Only the missing managers are built. AdManager comes first because LtvManager's constructor
	 * takes it.
	 */
	private static void initManagers(FREContext context) {
		// アドマネージャーの初期化
		if (AdManagerHolder.adManager == null) {
			// The Activity of the first context is kept, and later contexts do not replace it.
			AdManagerHolder.adManager = new AdManager(context.getActivity());
		}
		
		// LTVマネージャーの初期化
		if (ltvManager == null) {
			ltvManager = new LtvManager(AdManagerHolder.adManager);
		}
	}
	
	// 共通コンバージョン処理
	private static void sendConversion(FREContext context, int key, String value) {
		
		initManagers(context);
		
		// A null value selects the key-only overload.
		if (value == null) {
			ltvManager.sendLtvConversion(key);
		} else {
			ltvManager.sendLtvConversion(key, value);
		}

		// Parameters apply to one conversion only. If sendLtvConversion throws, this line is
		// skipped and the parameters carry over to the next send.
		ltvManager.clearParam();

	}
	
	// ランタイム
	public final class  AddParamFunction implements FREFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				initManagers(context);

				String key = args[0].getAsString();
				String value = args[1].getAsString();
			
				ltvManager.addParam(key, value);
			
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			
			return null;
		}
	}
	
	// ランタイム
	public final class  SendConversionFunction implements FREFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				
				// The value stays null, so sendConversion takes the key-only branch.
				int key = args[0].getAsInt();
				String value = null;
				
				sendConversion(context, key, value);

			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			
			return null;
		}
	}
	
	// ランタイム
	public final class  SendConversionWithParamFunction implements FREFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				int key = args[0].getAsInt();
				// A non-null string sends the key together with the value.
				String value = args[1].getAsString();
				
				sendConversion(context, key, value);
				
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			
			return null;
		}
	}
	
}
