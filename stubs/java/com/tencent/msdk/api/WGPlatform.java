/*
 * Stand-in for the channel's sign-in SDK (QQ and WeChat sign-in). It holds no account: a sign-in
 * answers "not signed in" unless a test's own call to addAccount gave that platform one. Results
 * reach the observer on the main thread.
 */
package com.tencent.msdk.api;

import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.consts.EPlatform;

import java.util.HashMap;

public class WGPlatform {
	private static WGPlatformObserver observer;
	private static final HashMap<Integer, LoginRet> accounts = new HashMap<Integer, LoginRet>();
	private static LoginRet signedIn;

	public static void WGSetObserver(WGPlatformObserver platformObserver) {
		observer = platformObserver;
	}

	/** For tests: the account that a sign-in with this platform gets. */
	public static void addAccount(EPlatform platform, String openId, String payToken, String pf, String pfKey) {
		LoginRet ret = new LoginRet();
		ret.platform = platform.val();
		ret.open_id = openId;
		ret.pay_token = payToken;
		ret.pf = pf;
		ret.pf_key = pfKey;
		accounts.put(platform.val(), ret);
	}

	public static void WGLogin(EPlatform platform) {
		LoginRet ret = accounts.get(platform.val());
		signedIn = ret;
		notify(ret != null ? ret : notSignedIn(platform.val()));
	}

	public static void WGLogout() {
		signedIn = null;
	}

	public static boolean WGRefreshWXToken() {
		boolean weixin = signedIn != null && signedIn.platform == EPlatform.ePlatform_Weixin.val();
		notify(weixin ? signedIn : notSignedIn(EPlatform.ePlatform_Weixin.val()));
		return weixin;
	}

	private static LoginRet notSignedIn(int platform) {
		LoginRet ret = new LoginRet();
		ret.flag = LoginRet.NOT_SIGNED_IN;
		ret.desc = "not signed in";
		ret.platform = platform;
		return ret;
	}

	private static void notify(final LoginRet ret) {
		final WGPlatformObserver target = observer;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.OnLoginNotify(ret);
				}
			});
		}
	}
}
