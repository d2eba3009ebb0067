package com.belratix.casual.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.RenderLoop;

/**
 * The view the engine's scene is shown in. The renderer here is the engine stand-in, which draws
 * nothing: frames are counted at the frame rate on the main looper, the GL thread of this view.
 * While the game loop's own timer is stopped (gameStopped), the frames run the game through
 * RenderLoop instead.
 */
public class GLView extends View {
	public int orientation;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean rendering;
	private long frameInterval = 1000 / 60;
	private int viewWidth;
	private int viewHeight;
	private int framesCounted;
	private long frameCountStart;
	private float currentFrameRate;

	private final Runnable frame = new Runnable() {
		public void run() {
			drawFrame();
			if (rendering) {
				handler.postDelayed(this, frameInterval);
			}
		}
	};

	public GLView(Context context) {
		super(context);
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
	}

	public void setFrameRate(int framesPerSecond) {
		frameInterval = Math.max(1, 1000 / framesPerSecond);
	}

	public float getCurrentFrameRate() {
		return currentFrameRate;
	}

	public void startRendering() {
		if (!rendering) {
			rendering = true;
			framesCounted = 0;
			frameCountStart = SystemClock.uptimeMillis();
			handler.post(frame);
		}
	}

	public void stopRendering() {
		rendering = false;
		handler.removeCallbacks(frame);
	}

	public void requestRender() {
		if (!rendering) {
			handler.post(frame);
		}
	}

	public void queueEvent(Runnable event) {
		handler.post(event);
	}

	public boolean isCurrentGLThread() {
		return Looper.myLooper() == handler.getLooper();
	}

	public void releaseResource() {
		stopRendering();
		handler.removeCallbacksAndMessages(null);
	}

	protected void drawFrame() {
		if (GameController.instance().isGameStopped) {
			RenderLoop.instance().run();
		}
		framesCounted++;
		long now = SystemClock.uptimeMillis();
		// The rate is measured over windows of at least a second.
		if (now - frameCountStart >= 1000) {
			currentFrameRate = framesCounted * 1000f / (now - frameCountStart);
			framesCounted = 0;
			frameCountStart = now;
		}
	}
}
