package com.belratix.casual.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.belratix.app.controllers.GameController;

/**
 * A screen that shows the engine's scene. Its animation runs while it is in front: started in
 * onResume and stopped in onPause through the startAnimation and stopAnimation hooks. While it
 * shows, its frames run the game (the lobby stopped the game loop's timer on leaving); once it
 * stops, the timer resumes if the lobby is back in front.
 */
public class GLActivity extends S8Activity {
	protected boolean internalActivityTransition;

	@Override
	public void onResume() {
		super.onResume();
		internalActivityTransition = false;
		startAnimation();
	}

	@Override
	public void onPause() {
		stopAnimation();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameController.instance().gameResumed();
	}

	public void startAnimation() {
	}

	public void stopAnimation() {
	}

	/**
	 * True once this screen has started another screen of this app.
	 */
	public boolean isInternalActivityTransition() {
		return internalActivityTransition;
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		ComponentName component = intent.getComponent();
		internalActivityTransition = component != null && getPackageName().equals(component.getPackageName());
		super.startActivity(intent, options);
	}
}
