/* Stand-in for the channel's billing SDK: where it sends a payment's result (0 = paid). */
package com.tencent.unipay.plugsdk;

public interface IUnipayServiceCallBack {
	void UnipayPluginCallBack(int resultCode, String resultMsg);
}
