package ru.pelraro.mrgservice;

import java.util.HashMap;

/**
 * The maps that events are made of; a map value is sent as JSON.
 */
public class MRGSMap extends HashMap<Object, Object> {

	public MRGSMap() {
	}

	public MRGSMap(Object key, Object value) {
		put(key, value);
	}
}
