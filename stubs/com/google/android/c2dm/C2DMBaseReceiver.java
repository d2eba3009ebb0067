// Stands in for the C2DM push library: registering for a sender makes a registration id at once and
// keeps it in the app's preferences; no push message ever arrives.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMBaseReceiver extends BroadcastReceiver {

	/**
	 * Returns the registration id stored for the sender; the first call for a sender makes and
	 * stores one.
	 */
	public static String registerC2DM(Context context, String senderId) {
		SharedPreferences preferences = context.getSharedPreferences("c2dm", Context.MODE_PRIVATE);
		String registrationId = preferences.getString(senderId, null);
		if (registrationId == null) {
			registrationId = "standin-" + UUID.randomUUID();
			preferences.edit().putString(senderId, registrationId).commit();
		}
		return registrationId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
