// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which no registry serves.
// It holds a Java value; a getter of the wrong type throws FRETypeMismatchException.
package com.adobe.fre;

/** An ActionScript value: String, int, Number (double) or Boolean. */
public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	/** A String (or null) value. */
	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** An int value. */
	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(Integer.valueOf(value));
	}

	/** A Number value. */
	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(Double.valueOf(value));
	}

	/** A Boolean value. */
	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(Boolean.valueOf(value));
	}

	/** The value as a String (null stays null). */
	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		throw mismatch("String");
	}

	/** The value as an int. */
	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		throw mismatch("int");
	}

	/** The value as a double (an int is a Number too). */
	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		if (value instanceof Integer || value instanceof Double) {
			return ((Number) value).doubleValue();
		}
		throw mismatch("Number");
	}

	/** The value as a boolean. */
	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		throw mismatch("Boolean");
	}

	private FRETypeMismatchException mismatch(String wanted) {
		String type = value == null ? "null" : value.getClass().getSimpleName();
		return new FRETypeMismatchException("not a " + wanted + ": " + type);
	}
}
