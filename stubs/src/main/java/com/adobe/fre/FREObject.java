// Stand-in for the Adobe AIR runtime (host program): an ActionScript value handed to or returned by a
// native function. It holds a Java value (Integer, Double, Boolean, String or null).
package com.adobe.fre;

public class FREObject {
	private final Object mValue;

	public FREObject(Object value) {
		mValue = value;
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public Object getValue() {
		return mValue;
	}

	public int getAsInt() {
		return ((Number) typed(Number.class)).intValue();
	}

	public boolean getAsBool() {
		return (Boolean) typed(Boolean.class);
	}

	public String getAsString() {
		return (String) typed(String.class);
	}

	private Object typed(Class<?> type) {
		if (mValue != null && !type.isInstance(mValue)) {
			throw new IllegalStateException("FRETypeMismatch: " + mValue + " is not a " + type.getSimpleName());
		}
		return mValue;
	}
}
