/*
 * Hands the AIR runtime the measurement functions that ActionScript can call. getFunctions builds
 * a new map on each call, mapping each name to an inner-class function of one AnalyticsFunctions
 * or one LtvFunctions instance. The keys are the names ActionScript calls by, so renaming a key
 * breaks that call on the AIR side.
 */
package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import jp.peldeVan.android.ane.functions.AnalyticsFunctions;
import jp.peldeVan.android.ane.functions.LtvFunctions;

/**
 * AIRアプリに計測の関数を渡すコンテキストです。
 */
public class PeldeVanContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		AnalyticsFunctions analytics = new AnalyticsFunctions();
		// Each function is created through its outer instance, so all analytics functions in one
		// map share the same AnalyticsFunctions object.
		functions.put("sendUserInfo", analytics.new SendUserInfoFunction());
		functions.put("sendEvent", analytics.new SendEventFunction());
		functions.put("sendEventWithValue", analytics.new SendEventWithValueFunction());
		functions.put("endSession", analytics.new EndSessionFunction());
		functions.put("sendPackageInfo", analytics.new SendPackageInfoFunction());

		LtvFunctions ltv = new LtvFunctions();
		functions.put("addParam", ltv.new AddParamFunction());
		functions.put("sendConversion", ltv.new SendConversionFunction());
		functions.put("sendConversionWithParam", ltv.new SendConversionWithParamFunction());

		return functions;
	}

	@Override
	public void dispose() {
	}
}
