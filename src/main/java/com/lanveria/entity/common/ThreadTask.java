/*
 * Runs an OnThreadTask's onThreadRun on a new thread and then posts onAfterUIRun to the main
 * looper, optionally showing a ProgressDialog in between. When showDialog is true, start must be
 * called on the main thread, because the dialog is created and shown here.
 */
package com.lanveria.entity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/** Runs a task on a background thread, optionally behind a progress dialog showing msg. */
public class ThreadTask {
	public static void start(Context context, String msg, boolean showDialog, final OnThreadTask task) {
		// The Handler is bound to the main looper, so onAfterUIRun runs on the main thread
		// whichever thread called start.
		final Handler handler = new Handler(Looper.getMainLooper());
		final ProgressDialog dialog = showDialog ? new ProgressDialog(context) : null;
		if (dialog != null) {
			dialog.setMessage(msg);
			// A back press cancels the dialog and calls onUIBackPressed. The background thread
			// keeps running, and onAfterUIRun is still posted when it ends.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					task.onUIBackPressed();
				}
			});
			dialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				task.onThreadRun();
				handler.post(new Runnable() {
					public void run() {
						// The dialog is dismissed before onAfterUIRun, so the task sees it closed.
						if (dialog != null) {
							dialog.dismiss();
						}
						task.onAfterUIRun();
					}
				});
			}
		}, "ThreadTask").start();
	}
}
