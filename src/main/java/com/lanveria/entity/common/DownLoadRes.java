/*
 * Downloads resource zips on one background thread and unpacks each into its resource folder.
 * downloadRes fetches the given type, then keeps asking ConstantValue.getDownloadResType for the
 * next type and stops when it returns 0. For each type, fetch saves the zip from
 * ConstantValue.downloadUrl and unpacks it beside itself, then deletes it. It records DONE or
 * FAILED in ConstantValue.downloadResult and posts a "DownloadRes" event to Lua on the Lua thread.
 */
package com.lanveria.entity.common;

import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the resource zips that Game.resDownload queued in ConstantValue.downloadUrl, one type
 * after another, and unpacks each where ConstantValue looks for it.
 */
public class DownLoadRes {
	/** downloadResult values: 0 waits, 1 done, 2 already there, -1 failed. */
	public static final int DONE = 1;
	public static final int FAILED = -1;

	public static void downloadRes(final int type) {
		new Thread(new Runnable() {
			public void run() {
				int next = type;
				// Types are fetched strictly one after another on this single thread; a starting
				// type of 0 fetches nothing.
				while (next != 0) {
					fetch(next);
					next = ConstantValue.getDownloadResType();
				}
			}
		}, "DownLoadRes").start();
	}

	private static void fetch(int type) {
		boolean ok;
		try {
			File zip = new File(ConstantValue.getSDPathByResType(type),
					ConstantValue.getResNameByResType(type));
			// The zip is written into the same folder it is later unpacked into, so that folder is
			// created first.
			zip.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(
					ConstantValue.downloadUrl.get(type)).openConnection();
			try {
				// SDTools.copy closes both streams; the finally drops the connection whether the
				// copy finished or threw.
				SDTools.copy(conn.getInputStream(), new FileOutputStream(zip));
			} finally {
				conn.disconnect();
			}
			unzip(zip, new File(ConstantValue.getSDPathByResType(type)));
			zip.delete();
			ok = true;
		} catch (IOException e) {
			// Any IO failure in the download or the unpacking lands here, so Lua still gets an
			// answer, with status 0.
			Log.e("downloadres", "type " + type, e);
			ok = false;
		}
		// The result is recorded before the Lua event is posted.
		ConstantValue.downloadResult.put(type, ok ? DONE : FAILED);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("type", type);
		// "tips" is whatever ConstantValue.tips holds at report time.
		map.put("status", ok ? 1 : 0);
		map.put("tips", ConstantValue.tips);
		final String result = new JsonUtil(map).toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("DownloadRes", result);
			}
		});
	}

	/** Unpacks every entry of zip below dir. */
	public static void unzip(File zip, File dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Each entry's name is resolved against dir, keeping the zip's folder layout.
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parents are made for every file because a zip need not list a directory entry
				// before the files inside it.
				out.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(out);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					os.write(buffer, 0, n);
				}
				os.close();
			}
		} finally {
			// Each entry's output is closed as it is finished, and the zip stream is closed here
			// even when an entry fails.
			in.close();
		}
	}
}
