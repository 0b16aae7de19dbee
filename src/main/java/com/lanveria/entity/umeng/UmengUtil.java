package com.lanveria.entity.umeng;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.TreeMap;

/**
 * Drives the update-check agent. Its answer goes to Lua as "umengUpdate" {"status": the agent's
 * UpdateStatus} when Lua waits for it (checkForProcess), and always for a forced update found.
 */
public class UmengUtil {
	private static boolean checkForProcess;
	private static boolean force;

	public static void umengUpdateInit() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			public void onUpdateReturned(int status, UpdateResponse response) {
				if (!checkForProcess && !(force && status == UpdateStatus.Yes)) {
					return;
				}
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("status", status);
				final String result = new JsonUtil(map).toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("umengUpdate", result);
					}
				});
			}
		});
	}

	/** delta 1: a patch update; act 1: the player asked, so the check ignores its limits. */
	public static void update(int delta, int act, int force, boolean checkForProcess) {
		UmengUtil.checkForProcess = checkForProcess;
		UmengUtil.force = force == 1;
		UmengUpdateAgent.setDeltaUpdate(delta == 1);
		if (act == 1) {
			UmengUpdateAgent.forceUpdate(AppActivity.mActivity);
		} else {
			UmengUpdateAgent.update(AppActivity.mActivity);
		}
	}
}
