package com.lanveria.made;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/** Network and phone facts. */
public class APNUtil {
	public static final int NET_NONE = 0;
	public static final int NET_MOBILE = 1;
	public static final int NET_WIFI = 2;

	/** 0 = no network, 1 = a mobile network, 2 = Wi-Fi. */
	public static int getMProxyType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}

	/** The Wi-Fi MAC address, or null when there is none. */
	public static String getMac() {
		WifiManager wm = (WifiManager) AppActivity.mActivity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/** The device id (IMEI), or null when the phone has none. */
	public static String getTelephone(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getDeviceId();
	}
}
