package com.lanveria.entity.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * Posts a picture to a server as multipart form data: the field "api" and the file "upload".
 * Lua hears luaKey with {"status": 1, "ret": the server's answer} or {"status": 0, "ret": the
 * failure}.
 */
public class UploadImage {
	private static final String BOUNDARY = "----LanveriaUpload";

	public static void uploadPhoto(Activity activity, final Bitmap photo, final String path,
			final String api, final String url, final String luaKey) {
		new Thread(new Runnable() {
			public void run() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				try {
					map.put("ret", post(url, api, picture(photo, path)));
					map.put("status", 1);
				} catch (IOException e) {
					Log.e("UploadImage", url, e);
					map.put("ret", e.toString());
					map.put("status", 0);
				}
				final String result = new JsonUtil(map).toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(luaKey, result);
					}
				});
			}
		}, "UploadImage").start();
	}

	private static byte[] picture(Bitmap photo, String path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (photo != null) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		} else {
			SDTools.copy(new FileInputStream(new File(path)), bytes);
		}
		return bytes.toByteArray();
	}

	private static String post(String url, String api, byte[] picture) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"api\"\r\n\r\n"
					+ api + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"upload\";"
					+ " filename=\"myScreenshot.png\"\r\nContent-Type: image/png\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(picture);
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			SDTools.copy(conn.getInputStream(), answer);
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
