/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry here serves and which
 * needs the WeChat app and WeChat's servers. This stand-in plays the WeChat app: a request sent
 * with IWXAPI.sendReq is answered at once, as WeChat answers, by starting the app's
 * <package>.wxapi.WXEntryActivity with the answer in the Intent's extras; handleIntent reads it
 * back and hands it to the IWXAPIEventHandler. A sign-in (SendAuth.Req) is granted with a new
 * auth code made from the app id, the WeChat user signed in on this device and a counter; a share
 * (SendMessageToWX.Req) succeeds. The device's WeChat user is made on its first sign-in and kept in
 * the device's storage (a fresh device has a new one), so every code of one device names one user.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;

public class WXAPIFactory {

    private static int sCodeCounter;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext(), appId);
    }

    private static synchronized String newAuthCode(Context context, String appId) {
        sCodeCounter++;
        return "code-" + appId + "-" + wechatUser(context) + "-" + sCodeCounter;
    }

    /** The WeChat user signed in on this device: "u" and 12 hex digits, made once per device. */
    private static String wechatUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_wechat", Context.MODE_PRIVATE);
        String user = prefs.getString("user", null);
        if (user == null) {
            user = String.format("u%012x", new SecureRandom().nextLong() & 0xffffffffffffL);
            prefs.edit().putString("user", user).commit();
        }
        return user;
    }

    private static class StandInApi implements IWXAPI {
        private final Context mContext;
        private String mAppId;
        private boolean mRegistered;
        private boolean mDetached;

        StandInApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (mDetached) {
                return false;
            }
            if (appId != null) {
                mAppId = appId;
            }
            mRegistered = mAppId != null && mAppId.length() > 0;
            return mRegistered;
        }

        @Override
        public boolean isWXAppInstalled() {
            return !mDetached;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (mDetached || !mRegistered || req == null || !req.checkArgs()) {
                return false;
            }
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = newAuthCode(mContext, mAppId);
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (mDetached || intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
                return false;
            }
            Bundle extras = intent.getExtras();
            switch (extras.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    handler.onResp(new SendAuth.Resp(extras));
                    return true;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    handler.onResp(new SendMessageToWX.Resp(extras));
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void detach() {
            mDetached = true;
            mRegistered = false;
        }
    }
}
