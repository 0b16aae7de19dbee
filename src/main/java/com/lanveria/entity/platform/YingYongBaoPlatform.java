/*
 * Adapts the MSDK login and Unipay billing SDKs to BasePlatform. init must run before login or
 * makePayment. It registers the login observer, whose notices go through onLogin, creates payApi
 * with a callback that reports payment results, and then sets isinitSuccess. login picks a guest,
 * QQ or WeChat login from ConstantValue.currentLogin. Both callbacks build a sorted map, and toLua
 * posts it as JSON to Lua on the Lua thread.
 */
package com.lanveria.entity.platform;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.guest.Guest;
import com.lanveria.entity.payment.BasePay;
import com.lanveria.entity.payment.YingYongBaoPay;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.TreeMap;

/**
 * The channel of platform 27: guest, QQ and WeChat logins, and payment through its billing SDK.
 * Login results go to Lua as "loginPlatform", payment results as "pay".
 */
public class YingYongBaoPlatform extends BasePlatform {
	/**
	 * Null until init runs; makePayment hands it over as it stands.
	 */
	private UnipayPlugAPI payApi;

	public YingYongBaoPlatform(int ptype) {
		super(ptype);
	}

	@Override
	public void init() {
		WGPlatform.WGSetObserver(new WGPlatformObserver() {
			public void OnLoginNotify(LoginRet ret) {
				onLogin(ret);
			}
		});
		payApi = new UnipayPlugAPI(AppActivity.mActivity);
		payApi.setCallBack(new IUnipayServiceCallBack() {
			public void UnipayPluginCallBack(int resultCode, String resultMsg) {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				// Only PAID gives status 1; every other code gives 0, with the SDK's message in
				// "msg".
				map.put("status", resultCode == UnipayPlugAPI.PAID ? 1 : 0);
				map.put("msg", resultMsg);
				// productId and tx_needExchange are read when the callback fires, so they carry
				// whatever was last stored there.
				map.put("productId", ConstantValue.productId);
				map.put("needExchange", ConstantValue.tx_needExchange);
				toLua("pay", map);
			}
		});
		isinitSuccess = true;
	}

	@Override
	public void login() {
		// Any other currentLogin value starts no login, and Lua hears nothing.
		if (ConstantValue.currentLogin == ConstantValue.GUESTLOGIN) {
			new Guest().login("loginPlatform");
		} else if (ConstantValue.currentLogin == ConstantValue.YINGYONGBAO_QQLOGIN) {
			WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		} else if (ConstantValue.currentLogin == ConstantValue.YINGYONGBAO_WECHATLOGIN) {
			WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
		}
	}

	@Override
	public void logout() {
		WGPlatform.WGLogout();
		// -1 marks the player as logged out; a successful onLogin replaces it with the platform
		// value.
		ConstantValue.yingyongBaoStatus = -1;
	}

	@Override
	public BasePay makePayment(String paymsg) {
		return YingYongBaoPay.getInstance(payApi);
	}

	private void onLogin(LoginRet ret) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Any platform value other than QQ's is reported as a WeChat login.
		map.put("loginType", ret.platform == EPlatform.ePlatform_QQ.val()
				? ConstantValue.YINGYONGBAO_QQLOGIN : ConstantValue.YINGYONGBAO_WECHATLOGIN);
		map.put("status", ret.flag == LoginRet.SUCCESS ? 1 : 0);
		// On success the answer carries the session values; on failure it carries only the SDK's
		// description.
		if (ret.flag == LoginRet.SUCCESS) {
			ConstantValue.yingyongBaoStatus = ret.platform;
			map.put("openId", ret.open_id);
			map.put("payToken", ret.pay_token);
			map.put("pf", ret.pf);
			map.put("pkey", ret.pf_key);
		} else {
			map.put("msg", ret.desc);
		}
		toLua("loginPlatform", map);
	}

	private static void toLua(final String key, TreeMap<String, Object> map) {
		// The JSON is built on the thread that calls toLua; only the Lua call moves to the Lua
		// thread.
		final String json = new JsonUtil(map).toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, json);
			}
		});
	}
}
