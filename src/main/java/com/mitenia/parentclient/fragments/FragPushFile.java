/*
 * Lets the user pick one media file, give it a title and upload it for the current toy through
 * Utils.uploadFile. The add button opens PushFileListViewActivity. The Media it returns fills the
 * name, the thumbnail and the push button. The push button checks its conditions, locks the form
 * and starts the upload, with this fragment as the callback. onResponse hands the result to the
 * Handler, which clears the form. MyApp.uploadingMedia carries an in-progress upload across a
 * rebuilt view, and an UPDATEUI broadcast resets the form when the callback arrives after the
 * fragment has lost its context.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.PushFileListViewActivity;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.Media;
import com.mitenia.parentclient.util.BitmapCache;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.RoundRectImageView;

import java.io.File;

@SuppressLint("HandlerLeak")
public class FragPushFile extends SubscriberFragment implements View.OnClickListener, Utils.OnMediaUploadCallback{
    private ImageView mAddAndUpdate;
    private EditText fileName,fileUpdateName;
    private RoundRectImageView fileBg;
    private Button fileUpdateBg,filePushBtn;
    private File sdcardTempFile;
    /**
     * Set true only in onCreateView, so setUserVisibleHint can tell whether mView exists yet.
     */
    private boolean isVisible;

    /**
     * The file picked for upload; null means nothing is picked, and the push button stays
     * disabled.
     */
    private Media media;

    /**
     * True while an upload is running; it blocks the picker and is cleared by the Handler or the
     * broadcast receiver.
     */
    private boolean isAddFile;
    private static final int CRPTURE_FROM_CAMERA = 101;
    private static final int CRPTURE_FROM_GALLERY = 102;

    /**
     * Broadcast action this fragment both listens for and sends when it must reset its form.
     */
    private String UPDATEUI = "updateui";
    private String TAG = "FragPushFile";

    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_file_fragment, null);
        mView = view;
        mAddAndUpdate = (ImageView) view.findViewById(R.id.push_file_add_update);
        fileName = (EditText) view.findViewById(R.id.file_name);
        fileUpdateName = (EditText) view.findViewById(R.id.file_update_name);
        fileBg = (RoundRectImageView) view.findViewById(R.id.file_bg);
        fileBg.setBorderRadius(10);
        fileUpdateBg = (Button) view.findViewById(R.id.file_update_bg);
        filePushBtn = (Button) view.findViewById(R.id.file_push);
        isVisible = true;

        // Swaps the add icon for the update icon whenever the display name is not empty, so the
        // icon follows both user edits and setText calls below.
        fileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mAddAndUpdate.setBackgroundResource(R.drawable.parent_push_update);
                }else {
                    mAddAndUpdate.setBackgroundResource(R.drawable.parent_push_add);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Log.e(TAG,"media=="+media);
        if (media == null) {
            fileName.setText("");
            fileUpdateName.setText("");
            filePushBtn.setEnabled(false);
            filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg_hui);
        } else {
            filePushBtn.setEnabled(true);
            filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg);
            filePushBtn.setText("推送");
        }
        // Restores the busy state of an upload saved in onDestroy by an earlier instance, when
        // that Media's state is 1. The cached thumbnail is shown only if BitmapCache still holds
        // one for the path.
        if (MyApp.uploadingMedia != null && MyApp.uploadingMedia.state == 1) {
            filePushBtn.setEnabled(false);
            fileUpdateName.setEnabled(false);
            filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg_hui);
            filePushBtn.setText("正在上传中...");
            isAddFile = true;
            media = MyApp.uploadingMedia;
            fileName.setText(media.getDisplayName());
            fileUpdateName.setText(media.getUpdateName());
            Bitmap bitmap = BitmapCache.getInstance(getContext()).getBitmap(BitmapCache.getUrlInCache(media.getPath()));
            if (bitmap != null){
                fileBg.setImageBitmap(bitmap);
            }
        } else {
            isAddFile = false;
        }
        mAddAndUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one upload at a time; while one is running, the picker is not opened.
                if (isAddFile) {
                    Utils.showToast(getActivity(), "已经有一个文件正在上传中，请稍等");
                    return;
                }
                Intent intent = new Intent(getActivity(), PushFileListViewActivity.class);
                // Request code 100 is the one onActivityResult handles.
                startActivityForResult(intent, 100);
            }
        });
        fileUpdateBg.setOnClickListener(this);
        filePushBtn.setOnClickListener(this);

        //启动广播接收器
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(UPDATEUI);
        // Registered on the hosting activity and unregistered in onDestroy, so the receiver lives
        // as long as this fragment.
        getActivity().registerReceiver(mBroadcastReceiver,mFilter);

        return view;
    }

    /**
     * 监听fragment显示与隐藏
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, when mView is still null;
        // isVisible keeps the keyboard-hiding call from running then.
        if (!isVisibleToUser && isVisible) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mView.getWindowToken(),0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the form when no file is picked, for example after the Handler has reset media to
        // null.
        if (media == null) {
            fileName.setText("");
            fileUpdateName.setText("");
            filePushBtn.setEnabled(false);
            filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg_hui);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG,"onStop");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // The picker returns the chosen Media as a Serializable under the "media" key.
                    media = (Media) bundle.getSerializable("media");
                    fileName.setText(media.getDisplayName());
                    String mimeType = media.getMimeType();
                    String[] mimeTypes = mimeType.split("/");
                    if (media != null) {
                        filePushBtn.setEnabled(true);
                        filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg);
                        filePushBtn.setText("推送");
                    }
                    // The part before the slash picks the preview. For "audio/mpeg" it is "audio",
                    // which gets a fixed background. Other types try the bitmap cache first, then
                    // a placeholder for an empty path, and otherwise a thumbnail built in the
                    // background.
                    if ("audio".equals(mimeTypes[0])) {
                        fileBg.setImageBitmap(null);
                        fileBg.setBackgroundResource(R.drawable.parent_push_file_bg2);
                    }else {
                        Bitmap bitmap = BitmapCache.getInstance(getContext()).getBitmap(BitmapCache.getUrlInCache(media.getPath()));
                        if (bitmap != null){
                            fileBg.setImageBitmap(bitmap);
                        } else if (TextUtils.isEmpty(media.getPath())) {
                            fileBg.setBackgroundResource(R.drawable.parent_push_file_bg1);
                        } else {
                            // The tag records which Media this thumbnail is for;
                            // VideoThumbnailLoader checks it before drawing.
                            fileBg.setTag(media.getId()+"");
                            new VideoThumbnailLoader(fileBg, media).execute();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_push:
                // The checks run in order and stop at the first failure: network, toy online, play
                // permission, a file picked, allowed title characters, size, toy space, then a
                // non-empty title.
                if (!Utils.isNetworkAvaible(getActivity())) {
                    Utils.showToast(getContext(), getString(R.string.http_network_disconnect));
                    return;
                }
                if (!MyApp.s_isCurrentToyOnline) {
                    Utils.showToast(getActivity(), "机器人不在线，必须在线才能推送哦");
                    return;
                }
                if (!TempCache.s_play) {
                	Utils.showToast(getActivity(), getResources().getString(R.string.you_are_not_permissions));
                	return;
                }
                if (media == null) {
                	Utils.showToast(getActivity(), "您还没有选择文件，请重新选择");
                	return;
                }
                String name = fileUpdateName.getText().toString().trim();
                if (!Utils.getStringFilter(name,0)) {
                    CToast.showCustomToast(getActivity(), "输入的标题不能有特殊字符");
                    return;
                }
                // The byte size is divided by 1024 twice, so it is compared as megabytes against
                // 50.
                if (media.getSize()/1024/1024> 50) {
                	Utils.showToast(getActivity(), "音乐或视频文件过大，请重新选择");
                	return;
                }
                if (MyApp.s_ToySpace < 0.0){
                    Utils.showToast(getActivity(), "机器人的内存容量不足，请清理后再次发送");
                    return;
                }
                if (name.isEmpty()) {
                	Utils.showToast(getActivity(), "请输入标题");
                	return;
                }
                String mimeType = media.getMimeType();
                String filename = "shfile";
                // The text before the slash is the top-level type. For example, "video/mp4" gives
                // "video", so isVoice is false.
                String type = mimeType.substring(0, mimeType.indexOf("/"));
                boolean isVoice = "voice".equals(type);
                // Locks the form before the upload starts; the Handler or the broadcast receiver
                // unlocks it when the result comes in.
                fileUpdateName.setEnabled(false);
                filePushBtn.setEnabled(false);
                filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg_hui);
                filePushBtn.setText("正在上传中...");
                isAddFile = true;
                media.setUpdateName(name);
                // Passes this fragment as the callback, so the result returns through onResponse.
                Utils.uploadFile(media, media.getMimeType(), media.getDuration(), MyApp.s_pid + "", Pref.getCurrentToyidWithPid(MyApp.s_pid), isVoice, filename,name, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"onDestroy");
        // Saves the picked Media so a new instance's onCreateView can show it as uploading if its
        // state is 1.
        if (media != null) {
            MyApp.uploadingMedia = media;
        }
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResponse(boolean state, int pid, String errmsg) {
        // The callback may run off the UI thread. The result is wrapped as a Boolean and posted to
        // the Handler, which touches the views.
        Message message = new Message();
        message.obj = state;
        handler.sendMessage(message);
    }
    /**
     * Built with no Looper, so it runs handleMessage on the thread that created this fragment.
     * Every upload result clears the picked file and unlocks the form, whether it succeeded or
     * failed.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            isAddFile = false;
            Boolean state = (Boolean) msg.obj;
            media = null;
            fileName.setText("");
            fileUpdateName.setText("");
            fileUpdateName.setEnabled(true);
            fileBg.setImageBitmap(null);
            filePushBtn.setEnabled(false);
            filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg_hui);
            filePushBtn.setText("推送");
            if (state) {
                // Uses the application context for the toasts because the fragment may no longer
                // be attached.
                Utils.showToast(MyApp.context, "上传成功");
            } else {
                Utils.showToast(MyApp.context, MyApp.context.getString(R.string.upload_file_failed));
            }
            Context context = getContext();
            // With no context the fragment is detached. UPDATEUI is then sent through the
            // application context so a receiver still registered, such as that of a newer instance
            // of this fragment, can reset its own form.
            if (context == null){
                Intent intent = new Intent();
                intent.setAction(UPDATEUI);
                MyApp.context.sendBroadcast(intent);
            }
        }
    };

    /**
     * 视频封面生成器
     */
    public class VideoThumbnailLoader extends AsyncTask<String, String, String> {
        public Media mediaInfo;
        public ImageView mIconView;
        Bitmap bitmap;
        public VideoThumbnailLoader(ImageView mIconView, Media mediaInfo) {
            this.mediaInfo = mediaInfo;
            this.mIconView = mIconView;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the UI thread; the cache entry lets the next pick of the same path skip
            // this step.
            bitmap = ThumbnailUtils.createVideoThumbnail(mediaInfo.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
            if (bitmap != null) {
                BitmapCache.getInstance(getActivity()).putBitmap(BitmapCache.getUrlInCache(mediaInfo.getPath()), bitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The bitmap is skipped if none was made or the user has since cleared the picked
            // file.
            if (bitmap == null || media == null || TextUtils.isEmpty(media.getId()+""))
                return;
            // The tag was set in onActivityResult. A mismatch means another file was picked while
            // this task ran, so its thumbnail would be stale.
            if (!((String)mIconView.getTag()).equals(media.getId()+"")) {
                return;
            }
            mIconView.setImageBitmap(bitmap);
        }
    }

    //创建广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does the same reset as the Handler but leaves media untouched. It runs when an
            // UPDATEUI broadcast arrives, after an upload callback has found its fragment
            // detached.
            fileName.setText("");
            fileUpdateName.setText("");
            fileUpdateName.setEnabled(true);
            fileBg.setImageBitmap(null);
            filePushBtn.setEnabled(false);
            filePushBtn.setBackgroundResource(R.drawable.parent_push_file_push_bg_hui);
            filePushBtn.setText("推送");
            isAddFile = false;
        }
    };
}
