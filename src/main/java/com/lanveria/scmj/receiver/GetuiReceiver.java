/*
 * Receives push broadcasts and switches on their int "action" extra. Action 10001 forwards the
 * "payload" bytes as text in {"getui_payload": ...} to the Lua event "GetuiPayLoad". Action 10002
 * forwards "clientid" in {"getui_cid": ...} to "GetuiClientId". Other actions, and any broadcast
 * arriving while AppActivity.mActivity is null, are dropped with nothing queued.
 */
package com.lanveria.scmj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

public class GetuiReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getExtras() can return null, and the code does not check for it before reading "action".
		Log.d("GeTui-->",  "onReceive() action=" + bundle.getInt("action"));     
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (null != payload) {
				// Decoded with the platform default charset, which is UTF-8 on Android.
				String str = new String(payload);
				Log.d("GeTui->", "Got PayLoad:" + str);
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("getui_payload", str);
				final JsonUtil geTuiStrJson = new JsonUtil(map);
				final String geTuiStr = geTuiStrJson.toString();
				// Without a running activity there is no Lua thread to post to, so the payload is
				// discarded.
				if (AppActivity.mActivity != null) {
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("GetuiPayLoad",geTuiStr);
						}
					});
				}
				
			}
			
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.d("Getui->", "Got ClientId" + cid );
			System.out.println(cid);
			// A null client id is still sent, as the value of "getui_cid".
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("getui_cid", cid);
			final JsonUtil geTuiStrJson = new JsonUtil(map);
			final String geTuiStr = geTuiStrJson.toString();
			if (AppActivity.mActivity != null) {
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("GetuiClientId",geTuiStr);
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
}
