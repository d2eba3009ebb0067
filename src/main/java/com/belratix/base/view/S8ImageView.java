/*
 * Loads an image view's picture from an address on a pool of two daemon threads and sets it on the
 * UI thread. Both this view and S8ImageButton record the address in their own imageUrl and then
 * call the static loadImage. The UI-thread step sets the bitmap only if that field still holds the
 * same address. A non-200 status, an exception or undecodable data leaves the current image in
 * place.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * ImageView whose image is loaded from a content address. The download and decoding run off the
 * UI thread; the bitmap is set on the UI thread, unless another address was set meanwhile.
 */
public class S8ImageView extends ImageView {
	/**
	 * At most two downloads run at once and further ones wait in the queue; daemon threads don't
	 * keep the process alive.
	 */
	private static final ExecutorService loader = Executors.newFixedThreadPool(2, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "S8ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	protected String imageUrl;

	public S8ImageView(Context context) {
		super(context);
	}

	public S8ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null or empty address keeps the current image.
	 */
	public void setImageUrl(String url) {
		imageUrl = url;
		loadImage(this, url);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	static void loadImage(final ImageView view, final String url) {
		if (url == null || url.length() == 0)
			return;
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetchBitmap(url);
				if (bitmap == null)
					return;
				RootAppBase.runOnUiThread(new Runnable() {
					public void run() {
						// The address is read again on the UI thread so a slow load can't win. If
						// "a" is set and then "b", and "a" finishes last, current is "b" and the
						// bitmap for "a" is dropped.
						String current = view instanceof S8ImageView ? ((S8ImageView) view).imageUrl
								: ((S8ImageButton) view).imageUrl;
						if (url.equals(current))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap fetchBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 gives no bitmap.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Failures are only logged at debug level and turned into null, so the caller sees the
			// same result as for a bad status.
			Log.d("Storm8", "Image not loaded: " + url, e);
			return null;
		} finally {
			// This runs on every path, including the early return for a bad status.
			if (connection != null)
				connection.disconnect();
		}
	}
}
