/*
 * Stand-in for the push service's SDK. initialize gives the app a client id the way the service
 * does: as a broadcast "com.igexin.sdk.action.MESSAGE" to the app's own package, with extras
 * action 10002 and clientid. No push server is reached; a payload (action 10001) comes only as
 * such a broadcast from elsewhere.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.MESSAGE";
	private static final PushManager instance = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
