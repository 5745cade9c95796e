/*
 * Holds the SDK's two base URLs, one plain and one secure, in static fields shared across the
 * process. setServerConfig fills both from a ShabiServerMode, and the getters return null before
 * that call and after clear().
 */
package melvoza.shabi.sdk;

import melvoza.shabi.sdk.network.ShabiServerMode;
import melvoza.shabi.sdk.util.LogUtil;

public class ShabiServerConfig {
	private static String basicDomain;
	private static String basicDomainSsl;

	public static String getBasicDomain() {
		return basicDomain;
	}

	public static String getBasicDomainSsl() {
		return basicDomainSsl;
	}

	/**
	 * Each of the four modes sets both fields, and the non-production modes give both the same
	 * host. A null mode throws NullPointerException at the switch.
	 */
	static void setServerConfig(final ShabiServerMode serverMode) {
		switch (serverMode) {
			case PRODUCTION:
				basicDomain = "http://api.adsdk.example";
				basicDomainSsl = "https://secure-api.adsdk.example";
				break;
			case STAGING:
				basicDomain = "http://stg.api.adsdk.example";
				basicDomainSsl = "http://stg.api.adsdk.example";
				break;
			case DEVELOPMENT:
				basicDomain = "http://dev1.api.adsdk.example";
				basicDomainSsl = "http://dev1.api.adsdk.example";
				break;
			case DEVELOPMENT2:
				basicDomain = "http://dev2.api.adsdk.example";
				basicDomainSsl = "http://dev2.api.adsdk.example";
				break;
			default:
				basicDomain = "http://api.adsdk.example";
				basicDomainSsl = "https://secure-api.adsdk.example";
				LogUtil.debug("setServerConfig() The server mode that was sent, not exists in the configuration, so the PRODUTION was configured.");
				break;
		}
	}

	public static void clear() {
		basicDomain = null;
		basicDomainSsl = null;
	}
}
