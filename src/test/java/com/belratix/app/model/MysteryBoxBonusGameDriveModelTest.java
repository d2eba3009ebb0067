/*
 * Tests MysteryBoxBonusGameDriveModel without a server, built from a BonusGame that game fills by
 * hand. game sets the subtype, a 100 × 80 bounding box and two boxes at x 300 and 480 with z 200,
 * then overrides maxChoices and the score list. pick adds tapForScore to totalScore, as a player's
 * tap would.
 */
package com.belratix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MysteryBoxBonusGameDriveModelTest {

	private static MysteryBoxBonusGameDriveModel game(int subtype, int maxChoices, Integer... scores) {
		BonusGame bonusGame = new BonusGame();
		bonusGame.gameSubtype = subtype;
		bonusGame.boundingBoxWidth = 100;
		bonusGame.boundingBoxHeight = 80;
		bonusGame.mysteryBoxes = new ArrayList<Object>();
		for (String x : new String[] {"300", "480"}) {
			StormHashMap box = new StormHashMap();
			box.put("x", x);
			box.put("z", "200");
			bonusGame.mysteryBoxes.add(box);
		}
		MysteryBoxBonusGameDriveModel model = new MysteryBoxBonusGameDriveModel(bonusGame);
		model.maxChoices = maxChoices;
		model.scores = new ArrayList<Integer>(Arrays.asList(scores));
		return model;
	}

	private static void pick(MysteryBoxBonusGameDriveModel model) {
		model.totalScore += model.tapForScore();
	}

	@Test
	public void aTapReachesOnlyTheConcealedBoxWithinItsBoundingBox() {
		MysteryBoxBonusGameDriveModel model = game(1, 3, 1, 2);
		MysteryBoxBonusGameDriveModel.MysteryBoxBonusGameSprite box = model.sprites.get(0);
		// Box 0 sits at (300, 200) with half extents 50 and 40, so (350, 240) is on its corner and
		// counts. (351, 200) and (300, 241) are each one unit outside.
		assertTrue(box.reactsToTapAt(new Point(350, 240)));
		assertFalse(box.reactsToTapAt(new Point(351, 200)));
		assertFalse(box.reactsToTapAt(new Point(300, 241)));
		// Box 1 spans x 430 to 530, so x 350 misses it.
		assertFalse(model.sprites.get(1).reactsToTapAt(new Point(350, 240)));
		// A negative score opens the box as a trap worth 0; an open box takes no more taps.
		assertTrue(box.revealForGameOver(-4));
		assertEquals("trap", box.stateName());
		assertEquals(0, box.score);
		// Once opened, even the box's own centre (300, 200) no longer reacts to taps.
		assertFalse(box.reactsToTapAt(new Point(300, 200)));
		assertFalse(box.revealForGameOver(5));
	}

	@Test
	public void theGameEndsAfterTheAllowedPicksOrTheScoresOrAZeroPickThatVoidsATakeOrLeaveGame() {
		// maxChoices 2 with scores 2, 0, 3: two picks give 2 + 0 = 2 and end the game with one
		// score unused.
		MysteryBoxBonusGameDriveModel limited = game(1, 2, 2, 0, 3);
		assertFalse(limited.isGameOver());
		pick(limited);
		pick(limited);
		assertTrue(limited.isGameOver());
		assertEquals(2, limited.totalScore);

		// Only one score exists, so the game ends after one pick even though 5 are allowed.
		MysteryBoxBonusGameDriveModel shortOfScores = game(1, 5, 4);
		pick(shortOfScores);
		assertTrue(shortOfScores.isGameOver());

		// Subtype 2 with scores 2, 0, 3: the first pick takes 2 and the game goes on. The 0 on the
		// second pick ends it and leaves the total at 0, not 2.
		MysteryBoxBonusGameDriveModel takeOrLeave = game(2, 3, 2, 0, 3);
		pick(takeOrLeave);
		assertFalse(takeOrLeave.isGameOver());
		pick(takeOrLeave);
		assertTrue(takeOrLeave.isGameOver());
		assertEquals(0, takeOrLeave.totalScore);
	}
}
