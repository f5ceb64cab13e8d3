/*
 * Serves two kinds of intent in one activity. An intent carrying the "share_url" extra comes from
 * the app: it shows a picker for chat or Moments and sends the page through WxOpenControll. Any
 * other intent is handed to the WeChat SDK, which calls back onReq or onResp. A sign-in response
 * is rebroadcast inside the app's package, and a share response becomes a toast. The activity
 * finishes once the request is handled.
 */
package com.mitenia.parentclient.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat callback screen. WeChat opens it with the sign-in or share result; the app opens it with
 * "share_url"/"share_title"/"media_file_path" to share a moment to a friend or to Moments.
 * A sign-in result is broadcast as "activity_login" with "code" (empty when refused or cancelled).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled when an existing
        // instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The share extra is checked first, so an intent carrying it is never passed to the WeChat
        // SDK.
        if (intent.hasExtra("share_url")) {
            chooseShareScene(intent.getStringExtra("share_url"), intent.getStringExtra("share_title"),
                    intent.getStringExtra("media_file_path"));
            return;
        }
        // handleIntent returns false when the intent is not a WeChat callback. No onReq or onResp
        // will follow, so the screen closes here.
        if (!WxOpenControll.getInstance(this).getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    private void chooseShareScene(final String url, final String title, final String mediaPath) {
        // A null or empty URL cannot be shared: a toast is shown and the screen closes without a
        // dialog.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "该文件暂不能分享", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of the picker is chat (WXSceneSession) and item 1 is Moments
                        // (WXSceneTimeline).
                        int scene = which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        WxOpenControll.getInstance(WXEntryActivity.this).shareWeb(url, title, "", thumbOf(mediaPath), scene);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the picker also closes the screen, so no empty activity
                        // is left behind.
                        finish();
                    }
                })
                .show();
    }

    /** A picture of the shared file: the video's first frame or the image itself; null if neither. */
    private static Bitmap thumbOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A video frame is tried first; when none can be taken the result is null, and the file is
        // decoded as an image instead.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, so a 4000x3000
            // image becomes 1000x750. shareWeb scales it to a small thumbnail anyway.
            opts.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        return bitmap;
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // A refused or cancelled sign-in still broadcasts, with an empty code, so the listener
            // hears back in every outcome.
            String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
            Intent intent = new Intent("activity_login");
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getPackageName());
            intent.putExtra("code", code);
            sendBroadcast(intent);
        } else if (resp instanceof SendMessageToWX.Resp) {
            String text;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    text = "分享成功";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    text = "分享已取消";
                    break;
                // Any error code other than success or user cancel is reported as failure.
                default:
                    text = "分享失败";
                    break;
            }
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
        // Reached after both response kinds and after any other response type, so the screen
        // closes in each case.
        finish();
    }
}
