package com.mitenia.parentclient.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitenia.parentclient.util.BitmapCache;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in and web-page sharing. wxLogin asks WeChat for an auth code; the answer comes back
 * to WXEntryActivity, which broadcasts "activity_login" with the code.
 */
public class WxOpenControll {

    /** App id registered with WeChat. */
    public static final String APP_ID = "wx_parentclient";
    private static final int THUMB_SIZE = 120;

    private static WxOpenControll sInstance;

    private final Context mContext;
    private final IWXAPI mApi;

    private WxOpenControll(Context context) {
        mContext = context.getApplicationContext();
        mApi = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        mApi.registerApp(APP_ID);
    }

    public static synchronized WxOpenControll getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WxOpenControll(context);
        }
        return sInstance;
    }

    IWXAPI getApi() {
        return mApi;
    }

    /** Releases the WeChat handle; the next getInstance makes a new one. */
    public static synchronized void clearShare() {
        if (sInstance != null) {
            sInstance.mApi.detach();
            sInstance = null;
        }
    }

    /** Starts the WeChat sign-in; false when WeChat is not installed or the request was not sent. */
    public boolean wxLogin() {
        if (!mApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "parentclient_login";
        return mApi.sendReq(req);
    }

    /** Thumbnail of a chat picture already in the image cache, or null. */
    public Bitmap getTalkMsgBitmap(String thumbUrl) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return null;
        }
        return BitmapCache.getInstance(mContext).getBitmap("remote" + thumbUrl);
    }

    /** Shares a web page; scene is SendMessageToWX.Req.WXSceneSession (0) or WXSceneTimeline (1). */
    public void shareWeb(String url, String title, String description, Bitmap thumb, int scene) {
        if (!mApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        mApi.sendReq(req);
    }
}
