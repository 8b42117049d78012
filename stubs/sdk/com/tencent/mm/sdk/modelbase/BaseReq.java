// Stand-in for the WeChat SDK: the base of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
