/*
 * Gives lenient typed reads over parsed server values. Each getter coerces numbers, booleans and
 * strings to the asked type and falls back to a zero value instead of throwing.
 */
package com.belratix.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map of server data with typed getters. A missing key, or a value of another kind, reads as
 * false, 0, an empty string or null.
 */
@SuppressWarnings("serial")
public class StormHashMap extends HashMap<String, Object> {

	public boolean getBoolean(String key) {
		Object value = get(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		// Only the integer part counts: 0.5 reads as false.
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		if (value instanceof String)
			return "true".equalsIgnoreCase((String) value) || "1".equals(value);
		return false;
	}

	public int getInt(String key) {
		// Narrowed from getLong, so 3000000000 wraps to -1294967296.
		return (int) getLong(key);
	}

	public long getLong(String key) {
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		if (value instanceof String) {
			try {
				// Numeric text is parsed as a double and truncated: "12.9" gives 12, and text that
				// does not parse gives 0.
				return (long) Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public float getFloat(String key) {
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).floatValue();
		if (value instanceof String) {
			try {
				return Float.parseFloat((String) value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public String getString(String key) {
		Object value = get(key);
		// Any non-null value gives its toString, so the number 5 reads as "5".
		return value == null ? "" : value.toString();
	}

	public StormHashMap getDictionary(String key) {
		Object value = get(key);
		return value instanceof StormHashMap ? (StormHashMap) value : null;
	}

	public ArrayList<?> getArray(String key) {
		Object value = get(key);
		// Only an ArrayList counts, which is what ModelObjectManager builds for arrays; another
		// List type reads as null.
		return value instanceof ArrayList ? (ArrayList<?>) value : null;
	}
}
