// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** Thrown when the value is not of the asked type. */
public class FRETypeMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public FRETypeMismatchException() {
		super();
	}

	public FRETypeMismatchException(String message) {
		super(message);
	}
}
