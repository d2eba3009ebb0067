/*
 * Unit tests of GameContextBase on its own: change events are numbered and trimmed, drained as CSV
 * rows, and now() adds local elapsed seconds to the server time.
 */
package com.belratix.casual.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameContextBaseTest {

	@Test
	public void changeEventsAreNumberedAndOldestDroppedAtLimit() {
		GameContextBase context = new GameContextBase();
		for (int i = 0; i < 1001; i++)
			context.addChangeEvent(new ChangeEvent.TrackerChangeEvent());
		// 1001 events were added and 801 remain, numbered 201 to 1001: the 200 oldest went at
		// once, and numbering kept counting.
		assertEquals(801, context.changeEvents.size());
		assertEquals(201, context.changeEvents.get(0).version);
		assertEquals(1001, context.changeEvents.get(800).version);
	}

	@Test
	public void changeEventsLeaveAsCsvRowsAndQueueEmpties() {
		GameContextBase context = new GameContextBase();
		ChangeEvent.UserInfoChangeEvent user = new ChangeEvent.UserInfoChangeEvent();
		user.time = 100;
		user.setting = "a";
		user.value = "b";
		context.addChangeEvent(user);
		ChangeEvent.MachineSettingsChangeEvent machine = new ChangeEvent.MachineSettingsChangeEvent();
		machine.time = 101;
		machine.machineId = 3;
		machine.lines = 9;
		machine.betPerLine = 50;
		machine.collectionItemId = 7;
		context.addChangeEvent(machine);
		assertTrue(context.hasChangeEvents());
		// Rows are joined by ';' and each starts with version then time; the user row ends with an
		// extra 0, and the machine row lists machine, lines, bet per line and collection item.
		assertEquals("1,100,user,a,b,0;2,101,msce,3,9,50,7", context.getChangeEvents());
		// Reading the events drains the queue, so a second read gives an empty string.
		assertFalse(context.hasChangeEvents());
		assertEquals("", context.getChangeEvents());
	}

	@Test
	public void nowIsServerTimePlusLocalSecondsSinceSync() {
		GameContextBase context = new GameContextBase();
		context.userInfo = new UserInfo();
		context.userInfo.setServerTime("5000");
		// Moving clientTime 30 seconds back acts as 30 seconds passed since the sync; 5031 is
		// allowed in case a second ticks during the test.
		context.userInfo.clientTime -= 30;
		int now = context.now();
		assertTrue("now " + now, now >= 5030 && now <= 5031);
	}
}
