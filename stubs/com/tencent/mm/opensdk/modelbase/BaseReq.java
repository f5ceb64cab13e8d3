/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which needs the WeChat app and its
 * servers; see openapi/WXAPIFactory. A request to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();
}
