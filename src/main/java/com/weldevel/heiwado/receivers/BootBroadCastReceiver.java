/*
 * When any broadcast arrives, this receiver starts the message service through the application
 * object, using an intent for this app's service action; the receiver never checks the intent's
 * action, and ACTION only names the boot-completed action.
 */
package com.weldevel.heiwado.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldevel.heiwado.common.GlobalApplication;

public class BootBroadCastReceiver extends BroadcastReceiver {

	public static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	private GlobalApplication app;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("OnReceive", "OnReceive");
		app = (GlobalApplication) context.getApplicationContext();
		// setPackage limits the service intent to this app, which startService requires for
		// implicit intents on newer Android versions.
		Intent mIntent = new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(context.getPackageName());

		app.startService(mIntent);

	}

}
