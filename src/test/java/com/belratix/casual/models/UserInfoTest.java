/*
 * Tests UserInfo's level rules against GameContext's level schedule and the sorting of its top
 * scores list.
 */
package com.belratix.casual.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belratix.app.model.GameContext;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoTest {

	@Test
	public void levelFollowsScheduleAndListenersHearOnlyRises() {
		// With thresholds 100 and 300, 299 experience gives level 2 and 300 gives level 3; this
		// test starts at level 1.
		GameContext.instance().levelSchedule = new ArrayList<Number>(Arrays.asList(100, 300));
		UserInfo user = new UserInfo();
		final ArrayList<Integer> heard = new ArrayList<Integer>();
		user.registerLevelListener(new LevelListener() {
			public void userLeveledUp(int newLevel) {
				heard.add(newLevel);
			}
		});
		assertEquals(1, user.getLevel());
		user.setExperience(299);
		assertEquals(2, user.getLevel());
		user.setExperience(300);
		assertEquals(3, user.getLevel());
		// The listener heard each new level once and in order: 2, then 3.
		assertEquals(Arrays.asList(2, 3), heard);
	}

	@Test
	public void topScoresAreKeptHighestFirst() {
		// Saving (to the app's offline cache) is not looked at here.
		UserInfo.ScoreSettings scores = new UserInfo.ScoreSettings() {
			public void saveDefaults() {
			}
		};
		// Starts from a reset list so only the three scores below are in it.
		scores.reset();
		scores.updateTopScoresListAndSave(10);
		scores.updateTopScoresListAndSave(30);
		scores.updateTopScoresListAndSave(20);
		// Added as 10, 30, 20, the scores are read back as 30, 20, 10.
		assertEquals(30, scores.getHighestScore());
		assertEquals(20, scores.scoreRowAtIndex(1).score);
		assertEquals(10, scores.scoreRowAtIndex(2).score);
		assertEquals("2", scores.scoreRowAtIndex(1).name);
	}
}
