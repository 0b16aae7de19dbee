/*
 * Hands the download of an update APK to the system DownloadManager, which saves it in the public
 * Downloads folder as package_name_platformType.apk. updateVersion checks, in order, the control
 * value, the SD card and ConstantValue.isUpdating. It then enqueues the download, stores the id
 * and the managers, and sets isUpdating, so that a second call returns ConstantValue.ISUPDATING.
 */
package com.lanveria.entity.sysInfo;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lanveria.entity.common.SDTools;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

/** Starts the download of a new version of the game. */
public class SystemInfo {
	public static final int NO_SDCARD = 1;
	public static final int STARTED = 2;
	public static final int FAILED = 3;

	/**
	 * 1: no writable SD card; 4: an update is already downloading; 2: the download started (its
	 * id is kept in prefs "downloadInfo"); 3: it could not start.
	 */
	public int updateVersion(String url, String platformType, String updateControl, String updateContent) {
		try {
			// update_control is stored before any other check. Example: "1" stores 1 and
			// continues, while "x" returns FAILED at once.
			ConstantValue.update_control = Integer.parseInt(updateControl);
		} catch (NumberFormatException e) {
			return FAILED;
		}
		if (!SDTools.isExternalStorageWriteable()) {
			return NO_SDCARD;
		}
		if (ConstantValue.isUpdating) {
			return ConstantValue.ISUPDATING;
		}
		Context context = AppActivity.mActivity;
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			request.setDescription(updateContent);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
					ConstantValue.package_name + "_" + platformType + ".apk");
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			long id = downloadManager.enqueue(request);
			// commit is synchronous, so the id is on storage by the time STARTED is returned.
			context.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE).edit()
					.putLong("downloadInfo", id).commit();
			ConstantValue.downloadManager = downloadManager;
			ConstantValue.notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Set only after the enqueue succeeds.
			ConstantValue.isUpdating = true;
			return STARTED;
		} catch (RuntimeException e) {
			// A runtime failure from Request or enqueue, such as a URL that is not HTTP or HTTPS,
			// gives FAILED and leaves isUpdating false.
			return FAILED;
		}
	}
}
