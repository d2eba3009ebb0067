package com.belratix.casual;

import android.content.Context;
import android.content.SharedPreferences;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiDelegate;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.casual.controllers.AppBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the game server. Each call is a form POST to http://BASE_HOST/api/method, sent on a
 * background thread, one call at a time in the order made. The JSON answer comes back on the main
 * looper as a StormHashMap: to delegate.willReceiveResult, then the "data" of a successful answer is
 * merged into GameContext (while AppBase.canUpdateGameData()), then the request delegate gets it,
 * then delegate.didReceiveResult. A call that gets no answer gives success=false,
 * connectionError=true and requestErrorCode: the HTTP status, -1 without a connection, -2 for an
 * answer that is not JSON.
 */
public class StormApi {
	private static StormApi instance = null;

	public StormApiDelegate delegate;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "StormApi");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static StormApi instance() {
		if (instance == null) {
			instance = new StormApi();
		}
		return instance;
	}

	/**
	 * True when there is a result to look at; whether the server granted the call is its
	 * "success".
	 */
	public static boolean callSucceeded(StormHashMap callResult) {
		return callResult != null;
	}

	public void login(Context context, StormApiRequestDelegate requestDelegate) {
		call("login", new LinkedHashMap<String, String>(), requestDelegate);
	}

	public void setDeviceToken(String deviceToken, StormApiRequestDelegate requestDelegate) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", deviceToken);
		call("setDeviceToken", params, requestDelegate);
	}

	/**
	 * The answer's serverTime resets the game clock (GameContext.now()).
	 */
	public void checkpoint() {
		call("checkpoint", new LinkedHashMap<String, String>(), new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap callResult) {
				if (callResult.getBoolean("success") && GameContext.instance().userInfo != null) {
					GameContext.instance().userInfo.setServerTime(callResult.getString("serverTime"));
				}
			}
		});
	}

	/**
	 * Sends the queued change events as ";"-separated CSV rows; taking them empties the queue.
	 */
	public void applyChanges(StormApiRequestDelegate requestDelegate) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("changes", GameContext.instance().getChangeEvents());
		params.put("changeEventVersion", String.valueOf(GameContext.instance().changeEventVersion));
		call("applyChanges", params, requestDelegate);
	}

	public void spinSlots(int slotMachineId, int lines, long betPerLine, boolean isFreeSpin, boolean isAutoSpin, StormApiRequestDelegate requestDelegate) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("slotMachineId", String.valueOf(slotMachineId));
		params.put("lines", String.valueOf(lines));
		params.put("betPerLine", String.valueOf(betPerLine));
		params.put("isFreeSpin", isFreeSpin ? "1" : "0");
		params.put("isAutoSpin", isAutoSpin ? "1" : "0");
		call("spinSlots", params, requestDelegate);
	}

	public void getOffersWithDelegate(StormApiRequestDelegate requestDelegate, String source) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("source", source);
		call("getOffers", params, requestDelegate);
	}

	public void resetUser(StormApiRequestDelegate requestDelegate) {
		call("resetUser", new LinkedHashMap<String, String>(), requestDelegate);
	}

	public void sendUserInfo() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("score", String.valueOf(GameController.instance().currentScore()));
		call("sendUserInfo", params, null);
	}

	/**
	 * The parameters, the device id among them, are read on the calling thread, so a later change
	 * (such as clearing the preferences) doesn't reach a call already made.
	 */
	private void call(String method, final Map<String, String> params, final StormApiRequestDelegate requestDelegate) {
		params.put("udid", deviceId());
		params.put("version", ConfigManager.instance().stringValue("CLIENT_VERSION"));
		final String url = "http://" + ConfigManager.instance().stringValue("BASE_HOST") + "/api/" + method;
		executor.execute(new Runnable() {
			public void run() {
				final StormHashMap callResult = post(url, params);
				RootAppBase.runOnUiThread(new Runnable() {
					public void run() {
						deliver(callResult, requestDelegate);
					}
				});
			}
		});
	}

	private void deliver(StormHashMap callResult, StormApiRequestDelegate requestDelegate) {
		if (delegate != null) {
			delegate.willReceiveResult(callResult);
		}
		StormHashMap data = callResult.getDictionary("data");
		if (data != null && callResult.getBoolean("success") && AppBase.instance().canUpdateGameData()) {
			GameContext.instance().mergeChanges(data);
		}
		if (requestDelegate != null) {
			requestDelegate.apiCalledWithResult(callResult);
		}
		if (delegate != null) {
			delegate.didReceiveResult(callResult);
		}
	}

	private static StormHashMap post(String url, Map<String, String> params) {
		int requestErrorCode = -1;
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				return new ModelObjectManager().parseHashMap(new JSONObject(read(connection.getInputStream())));
			}
			requestErrorCode = status;
		} catch (JSONException e) {
			requestErrorCode = -2;
		} catch (Exception e) {
			// No connection, or it broke off.
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		StormHashMap failure = new StormHashMap();
		failure.put("success", false);
		failure.put("connectionError", true);
		failure.put("requestErrorCode", requestErrorCode);
		return failure;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * The server knows the player by this id, made once and kept in the app's preferences.
	 */
	private static String deviceId() {
		SharedPreferences preferences = AppBase.preferences();
		String udid = preferences.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			preferences.edit().putString("udid", udid).commit();
		}
		return udid;
	}
}
