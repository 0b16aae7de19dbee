/*
 * Stand-in for the update-check agent of Umeng's update SDK, which no package registry serves.
 * There is no update server here: every check answers "no update" to the listener, on the main
 * thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** With no server there is no patch to ask for. */
	public static void setDeltaUpdate(boolean delta) {
	}

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	private static void answer() {
		final UmengUpdateListener target = listener;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.onUpdateReturned(UpdateStatus.No, null);
				}
			});
		}
	}
}
