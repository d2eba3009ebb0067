package com.belratix.casual.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.belratix.casual.models.GameAppDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of other game apps offered to the user.
 */
public class GameAppListView extends LinearLayout {
	protected final ArrayList<GameAppDescription> gameApps = new ArrayList<GameAppDescription>();

	public GameAppListView(Context context) {
		super(context);
	}

	/**
	 * Keeps a copy, so later changes to the given list don't show until the next setup.
	 */
	public void setup(List<GameAppDescription> apps) {
		gameApps.clear();
		if (apps != null) {
			gameApps.addAll(apps);
		}
	}
}
