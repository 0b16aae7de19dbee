/*
 * Names the SIM's operator by matching TelephonyManager.getSimOperator, the MCC+MNC string,
 * against fixed code lists. Each test is false when the telephony service is unavailable or the
 * code is not in its list.
 */
package com.lanveria.entity.smsPay;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

import java.util.Arrays;

/** The SIM's operator, from its MCC+MNC code. */
public class SmsPay {
	private static boolean simOperatorIn(String... codes) {
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Codes match only as exact strings.
		return tm != null && Arrays.asList(codes).contains(tm.getSimOperator());
	}

	public static boolean isChinaMobile() {
		return simOperatorIn("46000", "46002", "46004", "46007", "46008");
	}

	public static boolean isChinaUnicom() {
		return simOperatorIn("46001", "46006", "46009");
	}

	public static boolean isChinaTelecom() {
		return simOperatorIn("46003", "46005", "46011");
	}
}
