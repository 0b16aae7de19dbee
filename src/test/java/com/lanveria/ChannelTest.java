/*
 * Robolectric tests that fire the login, token-refresh, logout and payment events as Lua would.
 * They check the JSON each event answers with and the state left in ConstantValue. Before each
 * test a fresh game is launched and its GL surface created.
 */
package com.lanveria;

import static com.lanveria.Host.*;
import static org.junit.Assert.*;

import com.lanveria.entity.platform.BasePlatform;
import com.lanveria.made.LuaEvent;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	/**
	 * One payment request; the payment test derives variants by removing pamount or changing
	 * productId.
	 */
	private static final String PAY = "{\"openId\":\"o1\",\"payToken\":\"t1\",\"pf\":\"pf1\",\"pkey\":\"pk1\","
			+ "\"pamount\":\"6\",\"url\":\"cb\",\"pcoins\":\"60\",\"needExchange\":\"1\",\"productId\":\"p60\"}";

	@Before
	public void startGame() throws Exception {
		start();
		surface("Test GPU");
	}

	/**
	 * Counts loginPlatform answers before the call and waits for one more; token refresh answers
	 * under loginPlatform too.
	 */
	private static JSONObject login(String key, String parm, Runnable event) throws Exception {
		int before = calls("loginPlatform");
		call(key, parm, event);
		return new JSONObject(answer("loginPlatform", before));
	}

	@Test
	public void guestLoginNamesThePlayerAfterTheModel() throws Exception {
		// The guest name follows the device model: "Lan Phone X2" gives "Phone X2", and "Pixel"
		// gives "Pixel".
		ShadowBuild.setModel("Lan Phone X2");
		JSONObject guest = login("loginPlatform", "{\"loginType\":\"1\"}", LuaEvent::loginPlatform);
		assertEquals("Phone X2", guest.getString("name"));
		assertEquals(1, guest.getInt("loginType"));
		ShadowBuild.setModel("Pixel");
		assertEquals("Pixel", login("loginPlatform", "{\"loginType\":\"1\"}", LuaEvent::loginPlatform).getString("name"));
	}

	@Test
	public void qqAndWechatSignInOutAndRefresh() throws Exception {
		// Without a signed-in account, type 28 fails with status 0 and the platform state stays
		// -1.
		JSONObject failed = login("loginPlatform", "{\"loginType\":\"28\"}", LuaEvent::loginPlatform);
		assertEquals(0, failed.getInt("status"));
		assertEquals(-1, ConstantValue.yingyongBaoStatus);

		WGPlatform.addAccount(EPlatform.ePlatform_QQ, "qq-open", "qq-pay", "pf-qq", "pfkey-qq");
		JSONObject qq = login("loginPlatform", "{\"loginType\":\"27\"}", LuaEvent::loginPlatform);
		assertEquals(1, qq.getInt("status"));
		assertEquals("qq-open", qq.getString("openId"));
		assertEquals("pfkey-qq", qq.getString("pkey"));
		assertEquals(EPlatform.ePlatform_QQ.val(), ConstantValue.yingyongBaoStatus);
		assertEquals(27, login("qqOrWechatForTokenRefresh", "{\"loginType\":27}", LuaEvent::qqOrWechatForTokenRefresh).getInt("loginType"));

		// Logout resets the platform state to -1.
		call("logoutPlatform", "{\"loginType\":\"27\"}", LuaEvent::logoutPlatform);
		assertEquals(-1, ConstantValue.yingyongBaoStatus);

		WGPlatform.addAccount(EPlatform.ePlatform_Weixin, "wx-open", "wx-pay", "pf-wx", "pfkey-wx");
		login("loginPlatform", "{\"loginType\":\"28\"}", LuaEvent::loginPlatform);
		assertEquals(EPlatform.ePlatform_Weixin.val(), ConstantValue.yingyongBaoStatus);
		JSONObject refreshed = login("qqOrWechatForTokenRefresh", "{\"loginType\":28}", LuaEvent::qqOrWechatForTokenRefresh);
		assertEquals("wx-pay", refreshed.getString("payToken"));
		call("logoutPlatform", "{\"loginType\":\"28\"}", LuaEvent::logoutPlatform);
		// After logout, a refresh answers status 0.
		assertEquals(0, login("qqOrWechatForTokenRefresh", "{\"loginType\":28}", LuaEvent::qqOrWechatForTokenRefresh).getInt("status"));
	}

	@Test
	public void paymentsReachTheBillingSdkAndItsAnswerLua() throws Exception {
		ConstantValue.yingyongBaoStatus = EPlatform.ePlatform_QQ.val();
		int before = calls("pay");
		call("pay", PAY, LuaEvent::pay);
		JSONObject answer = new JSONObject(answer("pay", before));
		// With QQ the billing request carries openid and kp_actoken, and the answer echoes
		// productId, with needExchange as an int.
		assertEquals(Arrays.asList("YOUR_OFFER_ID", "o1", "t1", "openid", "kp_actoken", "1", "pf1", "pk1", "common", "60", "cb"),
				Arrays.asList(UnipayPlugAPI.getLastRequest()));
		assertEquals(0, answer.getInt("status"));
		assertEquals("p60", answer.getString("productId"));
		assertEquals(1, answer.getInt("needExchange"));

		ConstantValue.yingyongBaoStatus = EPlatform.ePlatform_Weixin.val();
		before = calls("pay");
		// payPlatform answers under pay as well; with Weixin the fourth request field becomes
		// hy_gameid.
		call("payPlatform", PAY.replace("p60", "p6"), LuaEvent::payPlatform);
		assertEquals("p6", new JSONObject(answer("pay", before)).getString("productId"));
		assertEquals("hy_gameid", UnipayPlugAPI.getLastRequest()[3]);

		String[] sent = UnipayPlugAPI.getLastRequest();
		// Without pamount nothing reaches the billing SDK, so the last request is still the same
		// array.
		call("pay", PAY.replace("\"pamount\":\"6\",", ""), LuaEvent::pay);
		assertSame(sent, UnipayPlugAPI.getLastRequest());
	}

	@Test
	public void aChannelWithoutItsClassIsNull() {
		// A channel whose class is absent yields null instead of failing.
		assertNull(new BasePlatform(ConstantValue.PLATFORM_QIHOO).getInstance());
		assertNotNull(new BasePlatform(ConstantValue.PLATFORM_YINGYONGBAO).getInstance());
	}
}
