// Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement);
// AdvertisingIdClient's stand-in declares it (see there for why that is a stand-in).
package com.google.android.gms.common;

/** Thrown when Google Play services needs the user's action (update, enable) to be used. */
public class GooglePlayServicesRepairableException extends Exception {

	private static final long serialVersionUID = 1L;

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
