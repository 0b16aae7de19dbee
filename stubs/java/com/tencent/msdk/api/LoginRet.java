/* Stand-in for the channel's sign-in SDK: the result of a sign-in (flag 0 = signed in). */
package com.tencent.msdk.api;

public class LoginRet {
	public static final int SUCCESS = 0;
	public static final int NOT_SIGNED_IN = 1001;
	public int flag;
	public String desc = "";
	public int platform;
	public String open_id = "";
	public String pay_token = "";
	public String pf = "";
	public String pf_key = "";
}
