package com.lanveria.made;

import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Lua's HTTP POST: getParm("HttpPost") is {"url": ..., "params": {name: value, ...}}. The params
 * go form-encoded off the main thread; Lua hears "HttpPost" with {"status": 1, "ret": the answer}
 * or {"status": 0, "ret": the failure}.
 */
public class AppHttpPost {
	public void Execute() {
		final String parm = HandMachine.getHandMachine().getParm("HttpPost");
		new Thread(new Runnable() {
			public void run() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				try {
					JSONObject json = new JSONObject(parm);
					map.put("ret", post(json.getString("url"), json.optJSONObject("params")));
					map.put("status", 1);
				} catch (IOException e) {
					Log.e("AppHttpPost", parm, e);
					map.put("ret", e.toString());
					map.put("status", 0);
				} catch (JSONException e) {
					Log.e("AppHttpPost", parm, e);
					map.put("ret", e.toString());
					map.put("status", 0);
				}
				final String result = new JsonUtil(map).toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("HttpPost", result);
					}
				});
			}
		}, "AppHttpPost").start();
	}

	private static String post(String url, JSONObject params) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Iterator<String> keys = params.keys(); keys.hasNext();) {
				String key = keys.next();
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
						.append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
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
