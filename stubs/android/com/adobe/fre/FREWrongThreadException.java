// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** Thrown when the call was made off the runtime's thread. */
public class FREWrongThreadException extends Exception {

	private static final long serialVersionUID = 1L;

	public FREWrongThreadException() {
		super();
	}

	public FREWrongThreadException(String message) {
		super(message);
	}
}
