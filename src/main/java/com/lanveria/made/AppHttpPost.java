/*
 * Sends an HTTP POST on Lua's behalf. Execute reads the JSON request left under HttpPost, builds a
 * form body and hands the work to answerLua. answerLua runs it on a new thread named after the
 * key. The answer, or any exception, becomes a small JSON map that is queued back to the GL
 * thread, so luaCallEvent runs there.
 */
package com.lanveria.made;

import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Lua's HTTP POST: getParm("HttpPost") is {"url": ..., "params": {name: value, ...}}, sent
 * form-encoded. Lua hears "HttpPost" with {"status": 1, "ret": the answer} or {"status": 0, "ret":
 * the failure}.
 */
public class AppHttpPost {
	public void Execute() {
		// Read on the caller's thread, before the worker thread starts.
		final String parm = HandMachine.getHandMachine().getParm("HttpPost");
		answerLua("HttpPost", new Callable<String>() {
			public String call() throws Exception {
				JSONObject json = new JSONObject(parm);
				JSONObject params = json.optJSONObject("params");
				StringBuilder body = new StringBuilder();
				// A missing params object gives an empty body. Example: {"a":"x y","b":"1"}
				// encodes to a=x+y&b=1, with the pairs in the JSONObject's key order.
				for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext();) {
					String key = keys.next();
					body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
							.append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
				}
				return post(json.getString("url"), "application/x-www-form-urlencoded",
						body.toString().getBytes("UTF-8"));
			}
		});
	}

	/** Runs request off the main thread; Lua hears luaKey with its answer or its failure. */
	public static void answerLua(final String luaKey, final Callable<String> request) {
		new Thread(new Runnable() {
			public void run() {
				// The sorted map puts ret before status in the JSON.
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				try {
					map.put("ret", request.call());
					map.put("status", 1);
				} catch (Exception e) {
					Log.e("AppHttpPost", luaKey, e);
					map.put("ret", e.toString());
					map.put("status", 0);
				}
				final String result = new JsonUtil(map).toString();
				// The worker only builds the result; Lua hears it on the GL thread.
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(luaKey, result);
					}
				});
			}
		}, luaKey).start();
	}

	/** POSTs body to url; the answer's text. */
	public static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status but 200 becomes an IOException; a 404, for example, gives "HTTP 404" and
			// so status 0.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			SDTools.copy(conn.getInputStream(), answer);
			return answer.toString("UTF-8");
		} finally {
			// Disconnects both on success and on every exception.
			conn.disconnect();
		}
	}
}
