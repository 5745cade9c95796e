// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-basement);
// AdvertisingIdClient's stand-in declares it (see there for why that is a stand-in).
package com.google.android.gms.common;

/** Thrown when Google Play services is missing or cannot be used. */
public class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
