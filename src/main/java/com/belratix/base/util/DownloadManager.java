package com.belratix.base.util;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.base.RootAppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The machines' content packages. A machine that is not bundled needs its package,
 * <defaultPackagePath>/<prefix>.zip, fetched into the app's "packages" directory; the delegates
 * hear of each one that completes. The names of the packages present are kept in the preferences
 * by save().
 */
public class DownloadManager {
	public interface PackageDelegate {
		void packageComplete(String filename);
	}

	private static final String PACKAGES_KEY = "downloadedPackages";

	private static DownloadManager instance = null;

	public ArrayList<PackageDelegate> packageDelegates = new ArrayList<PackageDelegate>();

	private final Set<String> packages = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

	public static DownloadManager instance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private DownloadManager() {
		packages.addAll(RootAppBase.instance().preferences.getStringSet(PACKAGES_KEY, new HashSet<String>()));
	}

	/**
	 * A machine without a package (the coming-soon tile) needs none.
	 */
	public boolean hasPackage(String name) {
		return name == null || packages.contains(name);
	}

	/**
	 * Fetches, one after the other and off the UI thread, the missing packages of the machines
	 * that are not bundled.
	 */
	public void startPendingDownloads() {
		GameContext gameContext = GameContext.instance();
		AppConstants appConstants = gameContext.appConstants;
		if (gameContext.slotMachines == null || appConstants == null)
			return;
		final String packagePath = appConstants.defaultPackagePath;
		final ArrayList<String> pending = new ArrayList<String>();
		for (Object value : gameContext.slotMachines.values()) {
			if (value instanceof SlotMachine) {
				SlotMachine machine = (SlotMachine) value;
				if (!machine.bundled && machine.prefix != null && !packages.contains(machine.prefix) && downloading.add(machine.prefix))
					pending.add(machine.prefix);
			}
		}
		if (pending.isEmpty())
			return;
		new Thread(new Runnable() {
			public void run() {
				for (String name : pending)
					download(packagePath, name);
			}
		}, "DownloadManager").start();
	}

	private void download(String packagePath, final String name) {
		try {
			File directory = new File(RootAppBase.instance().getFilesDir(), "packages");
			directory.mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(packagePath + "/" + name + ".zip").openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(new File(directory, name + ".zip"));
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) > 0)
						out.write(buffer, 0, count);
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			packages.add(name);
			RootAppBase.runOnUiThread(new Runnable() {
				public void run() {
					for (PackageDelegate delegate : new ArrayList<PackageDelegate>(packageDelegates))
						delegate.packageComplete(name);
				}
			});
		} catch (IOException e) {
		} finally {
			downloading.remove(name);
		}
	}

	public void save() {
		RootAppBase.instance().preferences.edit().putStringSet(PACKAGES_KEY, new HashSet<String>(packages)).commit();
	}
}
