/*
 * Turns org.json trees into plain Java values and model objects, and writes named values onto
 * objects by reflection. parseHashMap walks a JSONObject through parse, which recurses into nested
 * objects and arrays. A nested object whose "class" is registered is built by newInstance and
 * filled by setValues. setValue tries a matching setter (callSetter) before a field (findField),
 * and converts each value to the member's declared type through convert. setValue swallows
 * conversion failures, so a bad value leaves the member unchanged.
 */
package com.belratix.base;

import com.belratix.casual.AppConfigBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON into the app's data: objects into StormHashMap, arrays into ArrayList, numbers
 * into Integer, Long or Double, and objects whose "class" is registered in AppConfigBase.nameClassMap
 * into instances of that class.
 */
public class ModelObjectManager {

	/**
	 * Returns null for null input.
	 */
	public StormHashMap parseHashMap(JSONObject json) {
		if (json == null)
			return null;
		StormHashMap map = new StormHashMap();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, parse(json.opt(key)));
		}
		return map;
	}

	private Object parse(Object value) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			Class<?> modelClass = AppConfigBase.nameClassMap.get(json.optString("class"));
			StormHashMap map = parseHashMap(json);
			// Without a registered class the plain map is returned, still holding its "class"
			// entry; setValues skips that key when it fills a model.
			if (modelClass == null)
				return map;
			Object model = newInstance(modelClass);
			setValues(model, map);
			return model;
		}
		if (value instanceof JSONArray) {
			JSONArray json = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>(json.length());
			for (int i = 0; i < json.length(); i++)
				list.add(parse(json.opt(i)));
			return list;
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			if (number instanceof Double || number instanceof Float || number instanceof BigDecimal)
				return number.doubleValue();
			// A whole number becomes Integer when it survives the int cast, else Long: 5 gives
			// Integer 5, while 3000000000 casts to -1294967296, so it stays a Long.
			long l = number.longValue();
			return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
		}
		// JSONObject.NULL becomes null; strings and booleans pass through as they are.
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * Sets each value (except "class") on target: through a one-argument setter set<Key> where the
	 * class has one, else on the non-private field of that name. A map given for a field that holds
	 * an object is merged into that object. Values are converted to the member's type; keys without
	 * a member, and values that don't convert, are skipped.
	 */
	public static void setValues(Object target, Map<String, Object> values) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (!entry.getKey().equals("class"))
				setValue(target, entry.getKey(), entry.getValue());
		}
	}

	public static void setValue(Object target, String key, Object value) {
		try {
			// An empty key has no first character to build a setter name from, so it is dropped
			// before callSetter reads charAt(0).
			if (key.length() == 0 || callSetter(target, key, value))
				return;
			Field field = findField(target.getClass(), key);
			if (field == null)
				return;
			Object current = field.get(target);
			// A map for a field that already holds a non-Map object is merged into that object,
			// keeping its other values; when the field is null, convert builds a new instance
			// instead.
			if (value instanceof StormHashMap && current != null && !(current instanceof Map)) {
				setValues(current, (StormHashMap) value);
			} else if (value != null || !field.getType().isPrimitive()) {
				field.set(target, convert(value, field.getGenericType()));
			}
		} catch (Exception e) {
			// A value of the wrong kind leaves the member unchanged.
		}
	}

	private static boolean callSetter(Object target, String key, Object value) throws Exception {
		String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		// Overloads taking a String are tried first for a String value and last for any other:
		// a number goes to setCash(long) rather than setCash(String).
		boolean stringFirst = value instanceof String;
		for (int pass = 0; pass < 2; pass++) {
			for (Method method : target.getClass().getMethods()) {
				if (!method.getName().equals(name) || method.getParameterTypes().length != 1)
					continue;
				boolean stringParam = method.getParameterTypes()[0] == String.class;
				// Pass 0 takes String-parameter setters only when the value is a String, and pass
				// 1 takes the rest. For the value 5, stringFirst is false, so pass 0 needs
				// stringParam false and pass 1 needs it true.
				if (stringParam != (stringFirst == (pass == 0)))
					continue;
				Object converted;
				try {
					converted = convert(value, method.getGenericParameterTypes()[0]);
				} catch (Exception e) {
					continue;
				}
				// A null cannot be passed to a primitive parameter, so such an overload is passed
				// over.
				if (converted == null && method.getParameterTypes()[0].isPrimitive())
					continue;
				method.invoke(target, converted);
				return true;
			}
		}
		return false;
	}

	private static Field findField(Class<?> type, String key) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(key);
				int modifiers = field.getModifiers();
				// The nearest declaration decides: a private, static or final field hides any
				// superclass field of the same name rather than letting the search go on.
				if (Modifier.isPrivate(modifiers) || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))
					return null;
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object value, Type type) {
		// Type variables and wildcards fall back to Object, so any value is accepted as it is.
		Class<?> raw = type instanceof Class ? (Class<?>) type
				: type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
		if (value == null)
			return null;
		// A list is copied and each item is converted to the declared element type, but only when
		// the target can hold an ArrayList (List, Collection, Object or ArrayList itself).
		if (value instanceof List && raw.isAssignableFrom(ArrayList.class)) {
			Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value)
				list.add(convert(item, element));
			return list;
		}
		if (raw.isPrimitive())
			raw = wrapper(raw);
		if (raw.isInstance(value))
			return value;
		// Numbers and booleans become their text for a String target; maps and lists are not
		// turned into text.
		if (raw == String.class && !(value instanceof Map || value instanceof List))
			return value.toString();
		// A non-String value throws ClassCastException here, which the callers treat like any
		// other failed conversion.
		if (raw.isEnum())
			return Enum.valueOf((Class) raw, (String) value);
		if (value instanceof StormHashMap) {
			Object model = newInstance(raw);
			setValues(model, (StormHashMap) value);
			return model;
		}
		if (raw == Boolean.class) {
			// A fraction counts as true here: 0.5 gives true, unlike StormHashMap.getBoolean,
			// which truncates to an int first.
			if (value instanceof Number)
				return ((Number) value).doubleValue() != 0;
			if (value instanceof String)
				return "true".equalsIgnoreCase((String) value) || "1".equals(value);
		}
		// Numbers go through BigDecimal built from their text, so "12.7" for an int member gives
		// 12 (intValue truncates) and true for a long gives 1. Non-numeric text throws
		// NumberFormatException.
		BigDecimal number = value instanceof Number ? new BigDecimal(value.toString())
				: value instanceof String ? new BigDecimal((String) value)
				: value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO) : null;
		if (number != null) {
			if (raw == Integer.class)
				return number.intValue();
			if (raw == Long.class)
				return number.longValue();
			if (raw == Double.class || raw == Number.class)
				return number.doubleValue();
			if (raw == Float.class)
				return number.floatValue();
			if (raw == Short.class)
				return number.shortValue();
			if (raw == Byte.class)
				return number.byteValue();
		}
		// setValue swallows this exception, and callSetter moves on to the next overload.
		throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to " + raw.getSimpleName());
	}

	private static Class<?> wrapper(Class<?> primitive) {
		if (primitive == int.class)
			return Integer.class;
		if (primitive == long.class)
			return Long.class;
		if (primitive == boolean.class)
			return Boolean.class;
		if (primitive == float.class)
			return Float.class;
		if (primitive == double.class)
			return Double.class;
		if (primitive == short.class)
			return Short.class;
		if (primitive == byte.class)
			return Byte.class;
		// The only primitive left for a field or parameter is char.
		return Character.class;
	}

	private static Object newInstance(Class<?> type) {
		try {
			// This needs a public no-argument constructor. In parse the wrapped exception is not
			// caught, so it ends the whole parseHashMap call.
			return type.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
	}
}
