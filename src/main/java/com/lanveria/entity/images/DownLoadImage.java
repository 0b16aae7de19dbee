/*
 * Downloads pictures into the activity's image folder, one after another on a new thread for each
 * request. Both public methods turn their JSON into an array and hand it to download; a malformed
 * request is only logged, and Lua hears nothing. fetch writes each picture to a .part file and
 * renames it to its final name only after an HTTP 200 response has been fully copied. Each result
 * is posted to Lua on the Lua thread.
 */
package com.lanveria.entity.images;

import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * Downloads pictures into the image folder. Each picture is {"url": ..., "name": ...}; for each,
 * Lua hears {"name", "url", "status"} (1 arrived, 0 failed).
 */
public class DownLoadImage {
	/** json is {"images": [picture, ...]}; Lua hears "DownLoadImages" once a picture. */
	public void batchDownLoadPic(String json) {
		try {
			download(new JSONObject(json).getJSONArray("images"), "DownLoadImages");
		} catch (JSONException e) {
			Log.e("DownLoadImage", json, e);
		}
	}

	/** json is one picture; Lua hears "DownLoadImage". */
	public void downLoadPic(String json) {
		try {
			download(new JSONArray().put(new JSONObject(json)), "DownLoadImage");
		} catch (JSONException e) {
			Log.e("DownLoadImage", json, e);
		}
	}

	private void download(final JSONArray images, final String luaKey) {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < images.length(); i++) {
					JSONObject image = images.optJSONObject(i);
					// optString gives "" for a missing key, so such a picture fails in fetch and
					// is reported with status 0.
					String url = image.optString("url");
					String name = image.optString("name");
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("name", name);
					map.put("url", url);
					// The fetch finishes before the answer is built, so pictures are reported in
					// array order, one per element.
					map.put("status", fetch(url, name) ? 1 : 0);
					final String result = new JsonUtil(map).toString();
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						public void run() {
							HandMachine.getHandMachine().luaCallEvent(luaKey, result);
						}
					});
				}
			}
		}, "DownLoadImage").start();
	}

	private boolean fetch(String url, String name) {
		File file = new File(AppActivity.mActivity.getImagePath(), name);
		// Writing to the side file keeps an interrupted or failed download from ever appearing
		// under the final name.
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any response other than 200 counts as a failure, and its body is never saved.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				SDTools.copy(conn.getInputStream(), new FileOutputStream(part));
			} finally {
				conn.disconnect();
			}
			// The status is the rename's outcome, so a failed rename reports 0 and leaves the
			// .part file behind.
			return part.renameTo(file);
		} catch (IOException e) {
			Log.e("DownLoadImage", url, e);
			part.delete();
			return false;
		}
	}
}
