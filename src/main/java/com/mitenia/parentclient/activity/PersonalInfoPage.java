/*
 * Shows the signed-in parent's profile (ID, relation, phone and WeChat binding, avatar) and lets
 * the user bind or unbind those accounts and change the avatar. onStart first shows a cached
 * avatar file, then asks the TCP service for the profile. The reply arrives in the
 * ParentGetParentInfoEvent handler, which fills the views and attaches the bind click listeners.
 * Bind and unbind requests go out through MyApp.getTcpService(), and their results come back to
 * the other onEventMainThread handlers, matched by the event's mTag. Avatar changes go through
 * CameraManager (camera or gallery, then crop), with every step returning through
 * onActivityResult.
 */
package com.mitenia.parentclient.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.CameraManager;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.ThumbnailView;
import com.mitenia.parentclient.widget.TipDialog;
import com.mitenia.parentclient.wxapi.WxOpenControll;
import com.mitenia.tcp.ParentGetParentInfoEvent;
import com.mitenia.tcp.ParentRecvBindMobileEvent;
import com.mitenia.tcp.ParentRecvUnbindAccountEvent;
import com.mitenia.tcp.ParentSetParentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoPage extends SubscriberActivity implements View.OnClickListener {
    private static final String TAG = "PersonalInfoPage";

    ImageView parentIcon;

    private CameraManager cameraManager;
    /**
     * Default avatar drawable, chosen from the relation string in the profile reply.
     * initParentImage uses whatever value it holds at the time it runs.
     */
    private int defaultIconId;
    private boolean localIcon;
    ThumbnailView switchPortrait;
    private ThumbnailView back;

    String[] mRelationArray; // 关系列表
    int mRelationId; // 关系ID

    private TextView id;
    private TextView relation;
    private TextView phone;
    private TextView weixinCode;
    private FrameLayout bindMobile;
    private FrameLayout bindWeixin;
    /**
     * One dialog serves both unbind confirmations. Its tip string ("weixin", or "" once handled)
     * tells the confirm handler which account to unbind.
     */
    private TipDialog tipDialog;
    private View view;
    private TextView tipContent;
    private TextView tipConfirm;
    private TextView tipCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinfo);

        parentIcon = (ImageView) findViewById(R.id.img);
        id = (TextView) findViewById(R.id.id);
        switchPortrait = (ThumbnailView) findViewById(R.id.changeImg);
        switchPortrait.setOnClickListener(this);
        bindMobile = (FrameLayout) findViewById(R.id.bind_mobile);
        bindWeixin = (FrameLayout) findViewById(R.id.bind_weixin);
        relation = (TextView) findViewById(R.id.relation);
        phone = (TextView) findViewById(R.id.phone);
        weixinCode = (TextView) findViewById(R.id.weixinCode);

        mRelationArray = getResources().getStringArray(R.array.toyinfo_child_relation);

        back = (ThumbnailView) findViewById(R.id.back);
        back.setOnClickListener(this);

        // The unbind layout is inflated once and reused as the dialog's content. Its confirm and
        // cancel buttons click back into this activity's onClick.
        view = LayoutInflater.from(this).inflate(R.layout.unbind_view, null, false);
        tipContent= (TextView) view.findViewById(R.id.content);
        tipConfirm= (TextView) view.findViewById(R.id.confirm);
        tipCancel= (TextView) view.findViewById(R.id.cancel);
        tipCancel.setOnClickListener(this);
        tipConfirm.setOnClickListener(this);
        tipDialog= new TipDialog(this);

        tipDialog.setContentView(view);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerQuitActivityReceiver();

        // CameraManager launches its pickers through this activity, so their results arrive in
        // this class's onActivityResult under the REQUEST_* codes.
        cameraManager=new CameraManager(this);
    }

    /**
     * Receives the WeChat sign-in result as the "code" extra of an "activity_login" broadcast and
     * forwards it to bindWeiXin. The server's answer returns as a ParentRecvBindMobileEvent tagged
     * "bindWeiXin". Any other action closes the page.
     */
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.p(TAG, "onReceive notifyRefresh");
            String action = intent.getAction();
            if(action.equals("activity_login")){
                // TextUtils.isEmpty treats a missing extra (null) the same as an empty one, so
                // both show the authorization-failed toast.
                if (TextUtils.isEmpty(intent.getStringExtra("code"))) {
                    CToast.showCustomToast(PersonalInfoPage.this, getString(R.string.weixin_author_failed));
                } else {
                    final String code = intent.getStringExtra("code");
                    MyApp.getTcpService().bindWeiXin(code);
                }
            }else {
                finish();
            }
        }

    };

    private void registerQuitActivityReceiver() {

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("activity_login");
        iFilter.setPriority(1);
        // Not exported, so only the app's own sign-in result reaches bindWeiXin.
        Utils.registerNotExportedReceiver(this, mBroadcastReceiverQuitActivity, iFilter);
    }


    @Override
    public void onClick(View view) {
        // The bind_mobile and bind_weixin rows only reach this switch once the profile reply has
        // attached their listeners.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bind_mobile:
                // Binding state is read back from the label the last profile reply set, so the
                // text "未绑定" doubles as the unbound flag.
                if ("未绑定".equals(phone.getText().toString())) {
                    Intent mIntent = new Intent(this, BindMobileActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.bind_weixin:
                if ("未绑定".equals(weixinCode.getText().toString())) {
                    WxOpenControll.getInstance(this).wxLogin();
                } else {
                    // Records which account the confirm button should unbind before the dialog is
                    // shown.
                    tipDialog.setTip("weixin");
                    tipContent.setText("解绑后，将不能使用微信登录当前账号，请确保当前账号有其他登录方式\n确定解绑微信吗?");
                    tipDialog.show();

                }
                break;
            case R.id.cancel:
                tipDialog.dismiss();
                break;
            case R.id.changeImg:
                new AlertDialog.Builder(this)
                        .setItems( new String[] {"相机", "相册"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Item 0 is the camera; any other index opens the gallery.
                                        if (which == 0)
                                            cameraManager.openCamera();
                                        else
                                            cameraManager.openGallery();
                                    }
                                })
                        .create().show();

                break;
            case R.id.confirm:
                if ("weixin".equals(tipDialog.getTip())) {
                    // The tag "unbind_weixin" comes back as mTag on ParentRecvUnbindAccountEvent,
                    // which is how that handler tells a WeChat unbind from a mobile one.
                    MyApp.getTcpService().unBindAccount(Pref.getWeiXinUnionid(this), "weixin", "unbind_weixin");
                } else if ("mobie".equals(tipDialog.getTip())) {
                    MyApp.getTcpService().unBindAccount("", "", "unbind_mobile");
                }

                // Clearing the tip means a later confirm press without a fresh setTip matches no
                // branch and sends nothing.
                tipDialog.setTip("");
                tipDialog.dismiss();
                break;
        }
    }

    /**
     * 打开图库
     */
    private void openGallery(){
        // Asks for any image; the picked item's URI comes back in onActivityResult under
        // REQUEST_OPEN_GALLERY.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_PICK);
        } else {
            intent.setAction(Intent.ACTION_PICK);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    /**
     * 打开相机
     */
    private void openCamera(){
        // The output file is created before the camera is launched. If creating it throws, no
        // intent is started and the user sees nothing.
        Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File oriIcon=null;
        try {
            oriIcon=createOriImageFile();
        }catch (IOException e){
            e.printStackTrace();
        }
        if(oriIcon!=null){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imgUriOri=Uri.fromFile(oriIcon);
            }else{
                imgUriOri= FileProvider.getUriForFile(this,getPackageName()+".provider",oriIcon);
            }
            // The read and write grants let the camera app write the photo into the provider URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);
        }
    }

    private File createOriImageFile() throws IOException{
        // The timestamp has one-second resolution. createTempFile adds its own random part, so two
        // files made in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgName= "tmp_parent_icon_" + timeStamp;

        File dir= new File(Constants.ICON_FOLDER);
        if (!dir.exists())
            dir.mkdirs();

        File image= File.createTempFile(imgName, ".png", dir);
        // The absolute path is kept in a static field, so every instance of this class shares it.
        imgPathOri= image.getAbsolutePath();
        return image;
    }

    /**
     * 调用系统裁剪工具栏进行裁剪
     */
    public void cropPhoto(Uri uri) {
        // Requests a 1:1 crop scaled to CRPTURE_IMAGE_SIZE square. Because "return-data" is false,
        // the cropper writes the result to the EXTRA_OUTPUT URI instead of returning it in the
        // intent.
        Intent intent = new Intent("com.android.camera.action.CROP");

        File cropIcon=null;
        try {
            cropIcon=createCropImageFile();
        }catch (IOException e){
            e.printStackTrace();
        }
        if(cropIcon!=null){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imgUriCrop=Uri.fromFile(cropIcon);
            }else{
                imgUriCrop= FileProvider.getUriForFile(this,getPackageName()+".provider",cropIcon);
            }
            imgUriCrop = Uri.fromFile(cropIcon);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("circleCrop", true); //圆形裁剪
            intent.putExtra("scale", true);//去黑边
            intent.putExtra("outputX", CRPTURE_IMAGE_SIZE);  //输出图片的高和宽
            intent.putExtra("outputY", CRPTURE_IMAGE_SIZE);
            intent.putExtra("return-data", false);  //是否能返回数据
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop );  //裁剪后图片的保存路径
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        }
    }

    private File createCropImageFile() throws IOException{
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgName= "tmp_parent_icon_" + timeStamp;

        File dir= new File(Constants.ICON_FOLDER);
        if (!dir.exists())
            dir.mkdirs();

        File image= File.createTempFile(imgName, ".png", dir);
        imgPathCrop= image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed steps end the chain here, so backing out of the camera or gallery
        // never opens the cropper.
        if (resultCode != RESULT_OK) // 返回-1
            return;

        switch (requestCode) {
            case REQUEST_OPEN_GALLERY:
                // The gallery hands back the picked URI, which is passed to the cropper. The
                // camera case passes no URI.
                if(data!=null)
                    cameraManager.cropPhoto(data.getData());
                break;
            case REQUEST_OPEN_CAMERA:
                cameraManager.cropPhoto();
                break;
            case REQUEST_CROP_PHOTO:
            {
                // The cropped image is decoded against the avatar view's current on-screen width
                // and height.
                Bitmap icon=cameraManager.cropPhotoResult(this.parentIcon.getWidth(),this.parentIcon.getHeight());
                if(icon!=null)
                    this.parentIcon.setImageBitmap(icon);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the avatar cached at the parent-icon path. If no bitmap is returned, it falls back to
     * defaultIconId.
     */
    public void initParentImage() {

        Bitmap bmp = Utils.getBitmap((Utils.getParentIconPath(getApplicationContext())));

        if(bmp != null) {
            localIcon=true;
            parentIcon.setImageBitmap(bmp);
        }else{
            localIcon=false;
            parentIcon.setImageResource(defaultIconId);

        } // 设置默认图片

    }

    @Override
    protected void onStart() {
        super.onStart();
        DLog.e(TAG, "onStart");

        // The cached avatar appears at once. The profile request sent next may replace it once the
        // server's reply is handled.
        initParentImage();

        MyApp.getTcpService().getParent(); // 获取家长信息
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.e(TAG, "onResume");


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxOpenControll.clearShare();
        // Matches the registration in onCreate; the receiver is unregistered only here.
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onEventMainThread(ParentSetParentEvent msg) {
        DLog.p(TAG, "ParentSetParentInfoEvent," + msg.mEid);
        DLog.e(TAG,"ParentSetParentInfoEvent," + msg.mDesc);

        try {
            JSONObject jsonObject = new JSONObject(msg.mDesc);
            jsonObject.optString("picurl");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the profile JSON. optString returns "" for absent keys, so missing fields read as
     * unbound or empty instead of throwing.
     */
    public void onEventMainThread(ParentGetParentInfoEvent msg) {
        DLog.p(TAG, "ParentGetPersonalInfoEvent," + msg.mEid);

        try {
            JSONObject jsonObject = new JSONObject(msg.mDesc);

            final String iconurl = jsonObject.optString("picurl");
            MyApp.currentParentIconurl = iconurl;
            String strRelation = jsonObject.optString("relation");
            String strPhone=jsonObject.optString("loginname");
            String strName = jsonObject.optString("name");

            boolean weixin = false;
            String weixinStr = "未绑定";
            // WeChat counts as bound only when "wxid" is present and non-empty. The row then shows
            // the profile "name", not the wxid.
            if (jsonObject.has("wxid") && !TextUtils.isEmpty(jsonObject.optString("wxid"))) {
                weixinStr = jsonObject.optString("wxid");
                weixin = true;
            }

            // A login name counts as a bound phone only if it is non-empty and all digits. For
            // example, "12345" is bound and "abc12" is not. The isEmpty check is needed because
            // the pattern's "*" also matches "".
            boolean mobile = !TextUtils.isEmpty(strPhone) && Pattern.matches("^[0-9]*$", strPhone);
            if (mobile) {
                phone.setText(strPhone);
            } else {
                // The phone row becomes clickable only while unbound, so tapping an already bound
                // number does nothing.
                bindMobile.setOnClickListener(this);
                phone.setText("未绑定");
            }
            if (weixin) {
                // The wxid is stored as the unionid only when none is saved yet; an existing
                // stored value is kept.
                if(TextUtils.isEmpty(Pref.getWeiXinUnionid(PersonalInfoPage.this))) {
                    Pref.setWeiXinUnionid(PersonalInfoPage.this, weixinStr);
                }
                weixinCode.setText(strName);
            } else {
                weixinCode.setText("未绑定");
            }

            // Each of the four listed relations gets its own default avatar. Anything else,
            // including an empty relation, gets the generic portrait.
            if("爸爸".equals(strRelation)){
                defaultIconId = R.drawable.parentzone_father ;
            }else if("妈妈".equals(strRelation)){
                defaultIconId = R.drawable.parentzone_mother ;
            }else if("爷爷".equals(strRelation)) {
                defaultIconId = R.drawable.parentzone_grandfa ;
            }else if ("奶奶".equals(strRelation)) {
                defaultIconId = R.drawable.parentzone_grandma ;
            } else {
                defaultIconId = R.drawable.slide_menu_portrait_defult;
            }
            id.setText("ID：" + strPhone);
            if (TextUtils.isEmpty(strRelation)) {
                relation.setText("身份："+"--");
            } else {
                relation.setText("身份：" + strRelation);
            }


            if (!TextUtils.isEmpty(iconurl)) {

                // Glide's submit().get() blocks, so the download runs on a new thread. The bitmap
                // is saved to the same path initParentImage reads, then shown on the main thread.
                // onError is empty, so a failed download leaves the current image in place.
                Observable.create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {

                        Bitmap bitmap = Glide.with(MyApp.context).asBitmap().load(iconurl).submit().get();
                        Utils.saveBitmap(bitmap, Utils.getParentIconPath(getApplicationContext()));
                        emitter.onNext(bitmap);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Observer<Bitmap>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bitmap bitmap) {

                                parentIcon.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } else {
                parentIcon.setImageResource(defaultIconId);
            }
            // Reached only when the whole JSON parse succeeds, so the WeChat row stays unclickable
            // after a malformed reply.
            bindWeixin.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onEventMainThread(ParentRecvBindMobileEvent msg) {
        try {
            JSONObject job = new JSONObject(msg.mDesc);
            // A non-zero "eid" is an error code passed to bindResult. A missing eid falls through
            // to the success branch.
            if (job.has("eid") && job.optInt("eid")!=0) {
                bindResult(job.optInt("eid"));
            } else {
                if ("bindWeiXin".equals(msg.mTag)) {
                    if (job.has("unionid")) {
                        // On success, the returned unionid is stored for later unbind requests,
                        // and the row shows the returned name.
                        Pref.setWeiXinUnionid(PersonalInfoPage.this, job.optString("unionid"));
                        CToast.showCustomToast(this, "绑定微信成功");
                        weixinCode.setText(job.optString("name"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onEventMainThread(ParentRecvUnbindAccountEvent msg) {
        try {
            JSONObject job = new JSONObject(msg.mDesc);
            // optInt yields 0 when "eid" is missing, so a reply without it is treated as success.
            int eid = job.optInt("eid");
            String secussMsg = "";

            if(eid == 0){
                if ("unbind_weixin".equals(msg.mTag)) {
                    secussMsg = "解绑微信成功";
                    Pref.setWeiXinUnionid(PersonalInfoPage.this, "");
                    weixinCode.setText("未绑定");
                    // If the phone is also unbound, the account has no sign-in method left shown
                    // here, so the user is sent to LoginPage and this page closes.
                    if ("未绑定".equals(phone.getText().toString())) {
                        startActivity(new Intent(this, LoginPage.class));
                        finish();
                    }
                } else if ("unbind_mobile".equals(msg.mTag)) {
                    phone.setText("未绑定");
                    secussMsg = "解绑手机成功";
                }

                CToast.showCustomToast(MyApp.context, secussMsg);
            }else{
                // Errors are shown only when the server supplied a non-empty "emsg"; otherwise the
                // failure is silent.
                if(!TextUtils.isEmpty(job.optString("emsg"))) {
                    CToast.showCustomToast(this, job.optString("emsg"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps bind error codes 1 to 8 to toasts, with 2, 4, 5 and 6 sharing one message. Any other
     * code shows nothing.
     */
    private void bindResult(int eid) {
        switch (eid) {
            case 1:
                CToast.showCustomToast(this, getString(R.string.verification_code_invalid));
                break;
            case 2:
                CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register));
                break;
            case 3:
                CToast.showCustomToast(this, getString(R.string.bind_other_phone));
                break;
            case 4:
                CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register));
                break;
            case 5:
                CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register));
                break;
            case 6:
                CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register));
                break;
            case 7:
                CToast.showCustomToast(this, getString(R.string.weixin_verification_failed));
                break;
            case 8:
                CToast.showCustomToast(this, getString(R.string.weixin_others_failed));
                break;

        }
    }

    /**
     * These codes are what onActivityResult switches on, so each one must be distinct.
     */
    private static final int REQUEST_OPEN_GALLERY = 34;
    private static final int REQUEST_OPEN_CAMERA = 17;
    private static final int REQUEST_CROP_PHOTO=51;
    private static final int REQUEST_PERMISSIONS=0x44;

    private static final int CRPTURE_FROM_GALLERY=100;
    private static final int CRPTURE_FROM_CAMERA=101;

    /**
     * Edge length of the square crop output, passed as both outputX and outputY.
     */
    private static final int CRPTURE_IMAGE_SIZE=180;

    private Uri imgUriOri;
    private Uri imgUriCrop;
    private static String imgPathOri;
    private static String imgPathCrop;
}
