package com.belratix.casual.controllers;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushRegistrationTest extends AppTestBase {

	@Test
	public void loginRegistersForPushAndSendsTheToken() throws Exception {
		login();
		assertTrue(runUntil(() -> server.deviceToken() != null, 5000));
		// The id the push service keeps for the server's sender is the one the server got.
		String registrationId = C2DMBaseReceiver.registerC2DM(AppBase.instance(), "push@gameserver.invalid");
		assertTrue(registrationId.length() > 0);
		assertEquals(registrationId, server.deviceToken());
	}
}
