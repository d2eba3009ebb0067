package com.belratix.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.base.view.S8ImageButton;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reads the lobby's eight tiles into a single string so their order and lock labels can be
 * compared in one assertion. It also checks the header values and the layout on an 800x480 dp
 * landscape screen, and shows that the order changes when a machine's level changes.
 */
public class LobbyMachinesTest extends AppTestBase {

	/** Each tile's theme (from its thumbnail's address) and, when it is locked, its lock label. */
	static String tiles(HomeActivity home) {
		StringBuilder tiles = new StringBuilder();
		// The lobby shows eight tiles; index 8 is checked below to be missing.
		for (int i = 0; i < 8; i++) {
			View tile = lobbyTile(home, i);
			TextView lock = tile.findViewById(R.id.locked_label);
			// The regex keeps the path segment after /themes/, so an address containing
			// /themes/fruit/ gives fruit; a visible lock label is added after a space.
			tiles.append(((S8ImageButton) tile.findViewById(R.id.theme_button)).getImageUrl().replaceAll(".*/themes/(\\w+)/.*", "$1"))
					.append(lock.getVisibility() == View.VISIBLE ? " " + lock.getText() : "").append(';');
		}
		return tiles.toString();
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void lobbyListsTheMachinesInLevelOrderThenComingSoonUnderTheHeader() throws Exception {
		HomeActivity home = login();
		assertEquals("classic;fruit Level 2;ocean Level 4;jungle Level 7;space Level 10;comingsoon;comingsoon;comingsoon;", tiles(home));
		// No ninth tile.
		assertNull(lobbyTile(home, 8));
		// The last tile's image arrives asynchronously, so the test waits for it.
		assertTrue(runUntil(() -> ((ImageView) lobbyTile(home, 7).findViewById(R.id.theme_button)).getDrawable() != null, 10000));
		// 25000 cents, level 1, no experience yet
		assertEquals("250", ((TextView) home.findViewById(R.id.coins_label)).getText().toString());
		assertEquals("1", ((TextView) home.findViewById(R.id.level_button)).getText().toString());
		assertEquals("0", ((TextView) home.findViewById(R.id.experience_label)).getText().toString());
		// With the sound button gone, the level and the experience bar still show within the screen.
		View experience = home.findViewById(R.id.experience_view);
		// getLocationOnScreen fills in x at index 0 and y at index 1.
		int[] at = new int[2];
		experience.getLocationOnScreen(at);
		assertTrue(experience.getWidth() > 0 && at[0] >= 0 && at[0] + experience.getWidth() <= home.getWindow().getDecorView().getWidth());

		// The order follows the levels, not the ids.
		SlotMachineManager.instance().slotMachineForId(2).minLevel = 8;
		// Changing minLevel alone does not reorder the list; the sort and the refresh are both
		// needed before the tiles change.
		SlotMachineManager.sortSlotMachines();
		home.refresh();
		// Fruit, now at level 8, moves behind jungle (7) and ahead of space (10).
		assertEquals("classic;ocean Level 4;jungle Level 7;fruit Level 8;space Level 10;comingsoon;comingsoon;comingsoon;", tiles(home));
	}
}
