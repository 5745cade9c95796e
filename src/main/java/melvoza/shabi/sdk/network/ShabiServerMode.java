/*
 * Server environments that ShabiServerConfig maps to base URLs.
 */
package melvoza.shabi.sdk.network;

public enum ShabiServerMode {
	PRODUCTION, STAGING, DEVELOPMENT, DEVELOPMENT2
}
