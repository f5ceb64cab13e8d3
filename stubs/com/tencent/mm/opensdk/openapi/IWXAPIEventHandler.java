/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which needs the WeChat app and its
 * servers; see WXAPIFactory. Receives what IWXAPI.handleIntent finds in WXEntryActivity's Intent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
