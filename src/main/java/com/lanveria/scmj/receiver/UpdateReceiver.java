/*
 * Handles download-complete broadcasts for the app update. It matches the id stored in the
 * downloadInfo preferences, then reads the download's status and local URI. It clears
 * ConstantValue.isUpdating and tells Lua the outcome through the Updating event; only on success
 * does it start the replacement.
 */
package com.lanveria.scmj.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.util.TreeMap;

/** Takes the finished download of the new version and offers it to install. */
public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		long updateId = context.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE)
				.getLong("downloadInfo", 0);
		// Broadcasts for other downloads leave the update state untouched; a missing extra reads
		// as -1 and a missing stored id as 0.
		if (id != updateId) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		// Only a successful download is installed; a failed or removed one is told to Lua as code 2.
		boolean done = cursor.moveToFirst() && cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		if (done) {
			ConstantValue.uriString = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		}
		cursor.close();
		// Cleared after both success and failure, so a later update can be requested.
		ConstantValue.isUpdating = false;
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("msg", done ? "下载完成" : "下载失败");
		map.put("updateCode", done ? 1 : 2);
		final String result = new JsonUtil(map).toString();
		// Lua hears the result on the GL thread, while the install below starts on the receiver's
		// thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("Updating", result);
			}
		});
		if (done) {
			ConstantValue.updateReplaceVersion(context, ConstantValue.uriString);
		}
	}
}
