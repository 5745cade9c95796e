// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** Thrown when the object is no longer valid. */
public class FREInvalidObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public FREInvalidObjectException() {
		super();
	}

	public FREInvalidObjectException(String message) {
		super(message);
	}
}
