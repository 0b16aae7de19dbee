/* Stand-in for the channel's sign-in SDK: where it sends sign-in results. */
package com.tencent.msdk.api;

public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet ret);
}
