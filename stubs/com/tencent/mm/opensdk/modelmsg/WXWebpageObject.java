/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which needs the WeChat app and its
 * servers; see openapi/WXAPIFactory. A shared web page.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(webpageUrl) && webpageUrl.length() <= 10 * 1024;
    }
}
