// Stand-in for the WeChat SDK: a response from WeChat; errCode 0 ok, -2 user cancelled, -4 refused.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
}
