/*
 * Starts Intro as a new task when the device finishes booting, but only if the
 * "auto_launcher_list" preference is "2"; any other value, including the default "1", does
 * nothing.
 */
package com.dratatix.smartx2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dratatix.smartx2.Intro;

public class ActivityRunOnStartup extends BroadcastReceiver {

	String autoLaunchMode;

	@Override
	public void onReceive(Context context, Intent intent) {
		autoLaunchMode = PreferenceManager.getDefaultSharedPreferences(context).getString("auto_launcher_list", "1");
		if (autoLaunchMode.equals("2")) {
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
				Intent i = new Intent(context, Intro.class);
				// Needed because a receiver's context has no activity task to start into.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			}
		}

	}
}
