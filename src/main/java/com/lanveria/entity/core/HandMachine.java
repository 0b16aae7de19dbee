/*
 * Answers Lua's numbered requests. handle switches on the code, reads the request's parameters
 * through parm and does the work. It puts the answer fields in a sorted map, which luaCallEvent
 * stores as JSON under the request's key before calling the Lua function of that name. Codes 412
 * and 811 and unknown codes return without an answer. A JSON error in the parameters is logged and
 * also leaves Lua unanswered.
 */
package com.lanveria.entity.core;

import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.guest.Guest;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

/**
 * The bridge to Lua. Lua leaves a call's parameters as a JSON object in the dict named after the
 * call, under "parm"; an answer is left as a JSON object in the dict named after its event,
 * under "result", and the Lua function of that name is called.
 */
public class HandMachine {
	private static HandMachine instance;

	/**
	 * synchronized, so threads that race on the first call still share a single instance.
	 */
	public static synchronized HandMachine getHandMachine() {
		if (instance == null) {
			instance = new HandMachine();
		}
		return instance;
	}

	public String getParm(String key) {
		return AppActivity.dict_get_string(key, "parm");
	}

	public void luaCallEvent(String key, String json) {
		// The result is stored before call_lua so that the Lua function can read it when it runs.
		AppActivity.dict_set_string(key, "result", json);
		AppActivity.call_lua(key);
	}

	public void handle(int code, Object data) {
		TreeMap<String, Object> ret = new TreeMap<String, Object>();
		String key;
		try {
			switch (code) {
			case 412:
				// exit finishes the activity and ends the process, so no answer is sent.
				new KeyDispose().exit("Exit", "");
				return;
			case 510:
				key = "Version_sync";
				ret.put("versionName", Game.versionName);
				ret.put("versionCode", Game.versionCode);
				break;
			case 610:
				key = "setBgMusic";
				// The volume arrives as a JSON number, is narrowed to float, and is echoed back to
				// Lua.
				float music = (float) parm(key).getDouble("volume");
				AppActivity.mActivity.mBackgroundMusicPlayer.setBackgroundVolume(music);
				ret.put("volume", music);
				break;
			case 611:
				key = "setBgSound";
				float sound = (float) parm(key).getDouble("volume");
				AppActivity.mActivity.mSoundPlayer.setEffectsVolume(sound);
				ret.put("volume", sound);
				break;
			case 612:
				key = "subString";
				JSONObject sub = parm(key);
				ret.put("ret", subString(sub.getString("str"), sub.getInt("len")));
				break;
			case 613:
				key = "ReportFaultInfo";
				MobclickAgent.reportError(AppActivity.mActivity, getParm(key));
				ret.put("status", 1);
				break;
			case 614:
				key = "getInitValue";
				// initData refreshes ConstantValue before its fields are read into the answer.
				ConstantValue.initData(AppActivity.mActivity);
				ret.put("versionName", ConstantValue.versionName);
				ret.put("versionCode", ConstantValue.versionCode);
				ret.put("imei", ConstantValue.imei);
				ret.put("model_name", ConstantValue.model_name);
				ret.put("mac", ConstantValue.mac);
				ret.put("simType", ConstantValue.simType);
				ret.put("isFaceCanUse", ConstantValue.isFaceCanUse);
				ret.put("isSoundCanUse", ConstantValue.isSoundCanUse);
				ret.put("resDownload", ConstantValue.resDownload);
				ret.put("appid", ConstantValue.appid);
				ret.put("appkey", ConstantValue.appkey);
				// The boolean is sent as 1 or 0.
				ret.put("gameIsFirstLogin", ConstantValue.gameIsFirstLogin ? 1 : 0);
				ret.put("platform", ConstantValue.platform);
				break;
			case 615:
				key = "urlEncode";
				// UTF-8 is always supported, so the UnsupportedEncodingException caught below
				// cannot arise here and is rethrown as an IllegalStateException.
				ret.put("ret", URLEncoder.encode(parm(key).getString("str"), "UTF-8"));
				break;
			case 616:
				key = "cutStringByByte";
				JSONObject cut = parm(key);
				ret.put("ret", cutStringByByte(cut.getString("str"), cut.getInt("len")));
				break;
			case 617:
				key = "CleanData";
				JSONObject clean = parm(key);
				// Both keys are optional and both may be given; either way Lua hears status 1.
				if (clean.has("type")) {
					ConstantValue.deleteFileByType(clean.getInt("type"));
				}
				if (clean.has("prefix")) {
					ConstantValue.deleteFileByPrefix(clean.getString("prefix"));
				}
				ret.put("status", 1);
				break;
			case 811:
				// data is passed as the picture's JSON; DownLoadImage answers Lua itself under its
				// own key.
				new DownLoadImage().downLoadPic((String) data);
				return;
			case 812:
				key = "GetNetType";
				ret.put("netType", APNUtil.getMProxyType(AppActivity.mActivity));
				break;
			case 813:
				key = "GetPhoneNetIp";
				ret.put("ip", getIp());
				break;
			case 814:
				key = "GetPhoneMachineId";
				ret.put("machineId", new Guest().getMachineId());
				break;
			case 900:
				key = "ImageIsExsit";
				String name = parm(key).getString("name");
				// 1 only for an existing regular file; a directory of that name gives 0.
				ret.put("exist", new File(AppActivity.mActivity.getImagePath(), name).isFile() ? 1 : 0);
				break;
			case 901:
				key = "ExchangeTime";
				long time = parm(key).getLong("time");
				// time is in seconds, hence the factor of 1000. It is formatted in the device's
				// default time zone: 0 gives 1970-01-01 00:00:00 on a UTC device.
				ret.put("ret", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000)));
				break;
			case 1002:
				key = "initStartMusicPlatform";
				ret.put("isSupportMusic", ConstantValue.basePlatform.isSupportMusic() ? 1 : 0);
				break;
			default:
				return;
			}
		} catch (JSONException e) {
			Log.e("HandMachine", "code " + code, e);
			return;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		luaCallEvent(key, new JsonUtil(ret).toString());
	}

	private JSONObject parm(String key) throws JSONException {
		String json = getParm(key);
		// A missing parameter becomes "", which JSONObject rejects, so that request ends in the
		// JSONException branch with no answer.
		return new JSONObject(json == null ? "" : json);
	}

	/** The first len characters of str (all of it when shorter), never splitting a surrogate pair. */
	public static String subString(String str, int len) {
		// Example: "a😀b" with len 2 has 3 code points, so the cut falls after 3 chars, giving
		// "a😀". A len of 0 or less gives "".
		if (len <= 0) {
			return "";
		}
		if (str.codePointCount(0, str.length()) <= len) {
			return str;
		}
		return str.substring(0, str.offsetByCodePoints(0, len));
	}

	/** The longest start of str whose UTF-8 form has at most len bytes. */
	public static String cutStringByByte(String str, int len) {
		int bytes = 0;
		int end = 0;
		while (end < str.length()) {
			int cp = str.codePointAt(end);
			// Each code point costs its UTF-8 size, from 1 to 4 bytes. Example: "a中b" with len 3
			// takes "a" (1 byte) but stops at "中" (1+3 > 3), giving "a".
			int size = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
			if (bytes + size > len) {
				break;
			}
			bytes += size;
			end += Character.charCount(cp);
		}
		return str.substring(0, end);
	}

	/** The device's first IPv4 address that is not a loopback one, or "". */
	private static String getIp() {
		try {
			// Interfaces and their addresses are scanned in enumeration order, and the first match
			// wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("HandMachine", "no address", e);
		}
		return "";
	}
}
