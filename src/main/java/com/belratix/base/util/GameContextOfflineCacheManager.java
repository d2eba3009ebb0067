/*
 * Saves the game context as JSON and reads it back into a fresh context of the same class. save
 * builds the whole tree with toJson, a reflective walk over maps, collections and model-object
 * fields, then swaps the file in. load(context) parses the file through ModelObjectManager and
 * merges the result into a new instance. The context hears that either side has ended through
 * finishedArchiving or finishedUnarchiving, even when nothing was written or read.
 */
package com.belratix.base.util;

import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.RootAppBase;
import com.belratix.casual.AppConfigBase;
import com.belratix.casual.models.GameContextBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offline cache of the game context: a JSON file in the app's files directory in the shape of
 * the server's data, so ModelObjectManager reads it back (model objects carry their registered
 * name under "class"). Fields that are private, static, transient or start with "_" are left out.
 */
public class GameContextOfflineCacheManager {
	private static final String FILE_NAME = "GameContext.json";
	/**
	 * Nesting deeper than this is written as null, which also stops the walk on a cycle of
	 * references instead of overflowing the stack.
	 */
	private static final int MAX_DEPTH = 32;

	private static GameContextOfflineCacheManager instance = null;

	public static GameContextOfflineCacheManager instance() {
		if (instance == null) {
			instance = new GameContextOfflineCacheManager();
		}
		return instance;
	}

	private File file() {
		return new File(RootAppBase.instance().getFilesDir(), FILE_NAME);
	}

	/**
	 * Writes the context and records the client version that wrote it ("cachedVersion"); the
	 * context is told when it is done.
	 */
	public synchronized void save(GameContextBase context) {
		try {
			// Everything is turned into bytes before any file is opened, so a failure in toJson
			// leaves the old cache untouched.
			byte[] data = toJson(context, 0).toString().getBytes(StandardCharsets.UTF_8);
			File file = file();
			// Writing to a side file and renaming it over the cache means an interrupted write
			// leaves the earlier cache in place, not a cut-off one.
			File written = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(written);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!written.renameTo(file))
				throw new IOException("Cannot replace " + file);
			// Reached only when the new file is in place; any failure skips the version record and
			// is only logged.
			RootAppBase.instance().preferences.edit()
					.putString("cachedVersion", ConfigManager.instance().stringValue(ConfigManager.C_CLIENT_VERSION)).commit();
		} catch (Exception e) {
			Log.d("Storm8", "Couldn't cache the game context", e);
		} finally {
			// Runs on failure too, so the context always hears that archiving ended.
			context.finishedArchiving();
		}
	}

	/**
	 * The cached data, or null when there is none.
	 */
	public synchronized JSONObject load() {
		File file = file();
		if (!file.exists())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				// Reads until the buffer is full or the stream ends early; only the bytes actually
				// read are decoded.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int count = in.read(data, read, data.length - read);
					if (count < 0)
						break;
					read += count;
				}
				return new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable or malformed file counts as no cache.
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Hands the context a copy of its class filled from the cache (left empty when there is none).
	 */
	public void load(GameContextBase context) {
		GameContextBase cachedContext;
		try {
			// Needs a public no-argument constructor on the context's class; without one the
			// failure is rethrown unchecked.
			cachedContext = context.getClass().getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JSONObject cachedData = load();
		if (cachedData != null)
			cachedContext.mergeChanges(new ModelObjectManager().parseHashMap(cachedData));
		// Called with the new instance even when there was no cache, in which case it holds only
		// what its constructor set.
		context.finishedUnarchiving(cachedContext);
	}

	public synchronized void clear() {
		file().delete();
	}

	private static Object toJson(Object value, int depth) throws Exception {
		if (value == null || depth > MAX_DEPTH)
			return JSONObject.NULL;
		// NaN and infinities become null, because JSONObject refuses them.
		if (value instanceof Double || value instanceof Float)
			return Double.isNaN(((Number) value).doubleValue()) || Double.isInfinite(((Number) value).doubleValue()) ? JSONObject.NULL : value;
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value instanceof Enum || value instanceof Character)
			return value.toString();
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				json.put(String.valueOf(entry.getKey()), toJson(entry.getValue(), depth + 1));
			return json;
		}
		if (value instanceof Collection) {
			JSONArray json = new JSONArray();
			for (Object item : (Collection<?>) value)
				json.put(toJson(item, depth + 1));
			return json;
		}
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Class<?>> entry : AppConfigBase.nameClassMap.entrySet()) {
			if (entry.getValue() == value.getClass())
				json.put("class", entry.getKey());
		}
		// Walks from the object's own class up through its superclasses; because a name already in
		// json is skipped, a subclass field hides a superclass field of the same name.
		for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Final and synthetic fields are skipped as well; synthetic covers the reference
				// an inner class keeps to its outer object.
				if (Modifier.isStatic(modifiers) || Modifier.isPrivate(modifiers) || Modifier.isTransient(modifiers)
						|| Modifier.isFinal(modifiers) || field.isSynthetic() || field.getName().startsWith("_") || json.has(field.getName()))
					continue;
				field.setAccessible(true);
				Object fieldValue = field.get(value);
				if (fieldValue != null)
					json.put(field.getName(), toJson(fieldValue, depth + 1));
			}
		}
		return json;
	}
}
