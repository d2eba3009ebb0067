package com.belratix.base;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import com.belratix.app.AppConfig;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.controllers.GameControllerBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * The application: preferences, sound effects, the offline cache read at start, the app-wide
 * dialogs and moving between screens. onCreate configures the app (AppConfig.init()), registers
 * the screens and loads the cache.
 */
public class RootAppBase extends Application {
	private static RootAppBase appInstance = null;

	public static boolean hasLoaded = false;
	public static boolean SLOT = false;

	public SharedPreferences preferences;
	protected SoundPool soundPool;
	/**
	 * Sound ids by raw resource name.
	 */
	public Map<String, Integer> loadedSounds = new ConcurrentHashMap<String, Integer>();
	private Map<Integer, Integer> soundStreams = new ConcurrentHashMap<Integer, Integer>();
	private Set<Integer> loopingSounds = Collections.synchronizedSet(new HashSet<Integer>());

	public boolean isNetworkAlive;
	protected StormHashMap loginCallResult;
	protected volatile boolean offlineCachePopulated;
	public long syncTime;

	private MessageDialogView connectionErrorView;

	public static RootAppBase instance() {
		return appInstance;
	}

	@Override
	public void onCreate() {
		appInstance = this;
		super.onCreate();
		preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		AppConfig.init();
		registerActivities();

		loadCachedGameData();
		JSONObject cachedData = GameContextOfflineCacheManager.instance().load();
		if (cachedData == null) {
			offlineCachePopulated = true;
		} else {
			populateCachedData(cachedData);
		}
	}

	protected void registerActivities() {
	}

	public void loadCachedGameData() {
	}

	/**
	 * Takes what is needed from the offline cache; offlineCachePopulated is set once that is done.
	 */
	protected void populateCachedData(JSONObject jsonCachedData) {
		offlineCachePopulated = true;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void login() {
	}

	public void displayMandatoryNotices() {
	}

	public void playTapSound() {
	}

	public boolean isBackgroundActivity(S8ActivityBase activity) {
		return activity != null && activity == CallCenter.getBackgroundActivity();
	}

	/**
	 * The screen in front, or the last one shown; null while there is none.
	 */
	public S8ActivityBase currentActivity() {
		return S8ActivityBase.instance(S8ActivityBase.class);
	}

	private synchronized void createSoundPool() {
		if (soundPool == null) {
			soundPool = new SoundPool.Builder().setMaxStreams(8).build();
		}
	}

	public void loadSound() {
		createSoundPool();
	}

	/**
	 * Loads the raw resource of that name; returns its sound id, or null when there is no such
	 * resource.
	 */
	public Integer loadSound(String name) {
		int resId = getResources().getIdentifier(name, "raw", getPackageName());
		if (resId == 0)
			return null;
		createSoundPool();
		Integer soundID = soundPool.load(this, resId, 1);
		loadedSounds.put(name, soundID);
		return soundID;
	}

	public boolean canPlaySound() {
		return true;
	}

	/**
	 * Plays nothing while canPlaySound() is false. With restartIfPlaying the sound's last stream is
	 * stopped first; a sound marked looping repeats until stopSound.
	 */
	public void playSound(int soundID, boolean restartIfPlaying) {
		if (!canPlaySound() || soundPool == null)
			return;
		Integer streamID = soundStreams.get(soundID);
		if (restartIfPlaying && streamID != null)
			soundPool.stop(streamID);
		int newStreamID = soundPool.play(soundID, 1.0f, 1.0f, 1, loopingSounds.contains(soundID) ? -1 : 0, 1.0f);
		if (newStreamID != 0)
			soundStreams.put(soundID, newStreamID);
	}

	public void setLooping(int soundID, boolean loop) {
		if (loop)
			loopingSounds.add(soundID);
		else
			loopingSounds.remove(soundID);
	}

	public void stopSound(int soundID) {
		Integer streamID = soundStreams.remove(soundID);
		if (streamID != null && soundPool != null)
			soundPool.stop(streamID);
	}

	public static void runOnUiThread(Runnable runnable) {
		runOnUiThread(runnable, false);
	}

	/**
	 * Posts the runnable to the UI thread. With waitUntilDone the caller waits until it has run; on
	 * the UI thread it then runs at once.
	 */
	public static void runOnUiThread(final Runnable runnable, boolean waitUntilDone) {
		Looper mainLooper = Looper.getMainLooper();
		Handler handler = new Handler(mainLooper);
		if (!waitUntilDone) {
			handler.post(runnable);
		} else if (Looper.myLooper() == mainLooper) {
			runnable.run();
		} else {
			final CountDownLatch done = new CountDownLatch(1);
			handler.post(new Runnable() {
				public void run() {
					try {
						runnable.run();
					} finally {
						done.countDown();
					}
				}
			});
			try {
				done.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The network counts as down until the next login succeeds. The user sees the error over the
	 * current screen; its button logs in again (the "login" action of DialogManager).
	 */
	public void showConnectionError(String errorString) {
		isNetworkAlive = false;
		Object gameController = ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTROLLER);
		if (gameController instanceof GameControllerBase)
			((GameControllerBase) gameController).connectionErrorWillShow();

		S8ActivityBase activity = currentActivity();
		if (activity == null)
			return;
		if (connectionErrorView != null)
			connectionErrorView.dismiss();
		connectionErrorView = MessageDialogView.getView(activity, "header_connection_error.png",
				"Connection Error", errorString, "Try Again", "login");
		connectionErrorView.closeButton.setVisibility(View.INVISIBLE);
		connectionErrorView.show();
	}

	/**
	 * Shows the notice's text (or its html) with no close button; the button opens the notice's url
	 * when it has one.
	 */
	public void showMandatoryDialog(final MandatoryNotice notice) {
		S8ActivityBase activity = currentActivity();
		if (activity == null)
			return;
		String message = notice.text;
		if ((message == null || message.length() == 0) && notice.html != null)
			message = Html.fromHtml(notice.html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
		MessageDialogView dialogView = new MessageDialogView(activity) {
			protected void actionButtonPressed() {
				super.actionButtonPressed();
				if (notice.url != null && notice.url.length() > 0) {
					try {
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.url)));
					} catch (ActivityNotFoundException e) {
					}
				}
			}
		};
		StormHashMap dict = new StormHashMap();
		dict.put("headerImage", "header_failure.png");
		dict.put("message", message == null ? "" : message);
		dialogView.init(dict);
		dialogView.closeButton.setVisibility(View.INVISIBLE);
		dialogView.show();
	}

	/**
	 * Brings the named screen to the front (an open one is reused) and plays the sound id unless it
	 * is 0. The screen left is closed unless it is the background screen.
	 */
	public static void jumpToPage(String page, int enterAnim, int exitAnim, int sound) {
		RootAppBase app = instance();
		if (sound != 0)
			app.playSound(sound, false);
		S8ActivityBase from = app.currentActivity();
		if (from != null && from.getClass().getSimpleName().equals(page))
			return;
		Intent intent = CallCenter.getActivityIntent(from != null ? from : app, page);
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (from == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(intent);
			return;
		}
		from.startActivity(intent, enterAnim, exitAnim);
		if (!app.isBackgroundActivity(from))
			from.finish();
	}

	/**
	 * The installed version name; the client version when the package has none.
	 */
	public static String getVersionName() {
		RootAppBase app = instance();
		try {
			String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			if (versionName != null)
				return versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ConfigManager.instance().stringValue(ConfigManager.C_CLIENT_VERSION);
	}

	/**
	 * Saves the music state and closes every screen.
	 */
	public void exit() {
		MusicController.instance().savePlaylistToDisk();
		MusicController.instance().releaseResource();
		S8ActivityBase activity;
		while ((activity = S8ActivityBase.instance(S8ActivityBase.class)) != null) {
			activity.finish();
			S8ActivityBase.releaseInstance(activity);
		}
	}
}
