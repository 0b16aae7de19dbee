/*
 * Stand-in for the channel's billing SDK. It keeps the last request it was given and answers
 * unpaid; only a test's own call to setPaid makes it answer paid. Answers reach the callback on
 * the main thread.
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnipayPlugAPI {
	public static final int PAID = 0;
	public static final int UNPAID = 2;
	private static boolean paid = false;
	private IUnipayServiceCallBack callBack;
	private String offerId;
	private static String[] lastRequest;

	public UnipayPlugAPI(Context context) {
	}

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void setCallBack(IUnipayServiceCallBack unipayCallBack) {
		callBack = unipayCallBack;
	}

	public void setOfferId(String id) {
		offerId = id;
	}

	/** offerId, then the nine fields of the last SaveGameCoinsWithNum, then resData as text. */
	public static String[] getLastRequest() {
		return lastRequest;
	}

	public void SaveGameCoinsWithNum(String userId, String userKey, String sessionId,
			String sessionType, String zoneId, String pf, String pfKey, String acctType,
			String saveValue, boolean isCanChange, byte[] resData) {
		lastRequest = new String[] { offerId, userId, userKey, sessionId, sessionType, zoneId,
				pf, pfKey, acctType, saveValue, new String(resData) };
		final boolean isPaid = paid;
		final IUnipayServiceCallBack target = callBack;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.UnipayPluginCallBack(isPaid ? PAID : UNPAID, isPaid ? "paid" : "not paid");
				}
			});
		}
	}
}
