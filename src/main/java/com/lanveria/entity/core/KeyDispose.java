package com.lanveria.entity.core;

import android.util.Log;

import com.lanveria.made.AppActivity;

/** Ends the game: the activity finishes and the process goes. */
public class KeyDispose {
	public void exit(String key, String data) {
		Log.i("KeyDispose", key + " " + data);
		AppActivity.mActivity.finish();
		AppActivity.terminateProcess();
	}
}
