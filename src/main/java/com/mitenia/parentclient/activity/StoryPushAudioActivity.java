/*
 * Shows the course units of one course as an audio list and plays a tapped unit through the
 * OnDemandPlayer singleton, with a DemandMediaController bar that drives playback back through
 * this activity's MediaPlayerControl methods. onStart asks the TCP service for the units of the
 * cid passed in the intent and for the parent list. The replies arrive in the onEventMainThread
 * handlers: the first builds the adapter, and the second updates TempCache.s_play for the current
 * parent. A tap goes through safePlayAudio, onMediaPreview and startPlayAudio, after which the
 * player calls onPrepared to start playback and onCompletion to clear the mark. prePlayShareInfo
 * is the item marked as playing, and the tap handler, close and the player callbacks all share it.
 */
package com.mitenia.parentclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.StoryPushAudioAdapter;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.entry.StoryMachineShareInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.DemandMediaController;
import com.mitenia.tcp.ParentGetListCourseUnitEvent;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryPushAudioActivity extends SubscriberActivity implements DemandMediaController.MediaPlayerControl,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Used as the log tag and as the request tag for getListCourseUnit; the course-unit and
     * control-command handlers ignore replies that carry a different mTag.
     */
    public static final String TAG = "storyPushAudio";
    private TextView title;
    private RecyclerView recyclerView;
    private TextView allNum;
    private AnimationDrawable loadAnimation;
    private LinearLayout loadingLayout;
    private boolean loadFirst;
    private ImageView imgLoadingBg;
    /**
     * -1 means the intent had no "cid" extra; onStart then shows an error toast instead of
     * requesting units.
     */
    private int cid = -1;
    private String titles = "";
    private StoryPushAudioAdapter audioAdapter;
    private DemandMediaController mAduioController;
    /**
     * The list item tapped last, null until the first tap; startPlayAudio, close and onCompletion
     * call setPlaying on it, so they expect a tap to have set it.
     */
    private StoryMachineShareInfo prePlayShareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_push_audio);
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.simple_fragment_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        allNum = (TextView) findViewById(R.id.all_num);
        loadingLayout = (LinearLayout) findViewById(R.id.line_loading);
        imgLoadingBg = (ImageView) findViewById(R.id.img_loading_bg);

        // The singleton's prepared and completion listeners point at this activity from here until
        // onDestroy clears both.
        OnDemandPlayer.getInstance().setOnPreparedListener(this);
        OnDemandPlayer.getInstance().setOnCompletionListener(this);

        mAduioController = (DemandMediaController) findViewById(R.id.ondemand_media_audio_controller);
        mAduioController.setControllerMode(0);
        // The controller reads position, duration and play state through this activity's
        // MediaPlayerControl methods, which forward to OnDemandPlayer.
        mAduioController.setMediaPlayer(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras are optional: without "cid" the id stays -1, and without "title" the header
        // shows the empty default.
        if (intent.hasExtra("cid")) {
            cid = intent.getIntExtra("cid", -1);
        }
        if (intent.hasExtra("title")) {
            titles = intent.getStringExtra("title");
        }
        title.setText(titles);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses audio only while MyApp.qavsdkIsWorking() is true; otherwise
        // playback continues, and updatePausePlay makes the controller button match the paused
        // state.
        if (MyApp.qavsdkIsWorking() && OnDemandPlayer.getInstance().isPlaying()) {
            OnDemandPlayer.getInstance().pause();
            mAduioController.updatePausePlay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the foreground. loadFirst limits the
        // course-unit request and loading spinner to the first start of this instance (and to a
        // start after a stop that came before the units), while the parent list is requested on
        // every start.
        if (!loadFirst) {
            loadFirst = true;
            showLoading();
            if (cid != -1) {
                MyApp.getTcpService().getListCourseUnit(cid, TAG);
            } else {
                CToast.showCustomToast(this, "音频数据异常");
            }
        }
        // The parent list is fetched for the toy id stored for the signed-in parent s_pid, and its
        // reply refreshes the play right.
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list is kept once the adapter exists, so only a stop before the units arrived lets
        // the next onStart request them again.
        if (audioAdapter == null)
            loadFirst = false;
    }

    public void onEventMainThread(ParentGetListCourseUnitEvent event) {
        // The spinner is hidden for every course-unit reply, but the list is built only when mDesc
        // is non-empty and mTag equals TAG.
        hideLoading();
        Log.d(TAG, event.mDesc);
        if (!TextUtils.isEmpty(event.mDesc) && event.mTag.equals(TAG)) {
            Gson gson = new Gson();
            // Gson turns the JSON array in mDesc into StoryMachineShareInfo items. Each accepted
            // reply creates a new adapter and adds another divider decoration.
            List<StoryMachineShareInfo> list = gson.fromJson(event.mDesc, new TypeToken<List<StoryMachineShareInfo>>() {
            }.getType());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            audioAdapter = new StoryPushAudioAdapter(this, list);
            audioAdapter.setNeedFooter(false);
            DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.recycleview_divider));
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setAdapter(audioAdapter);
            // The count fills the song_list_num placeholder, so a reply with 12 units passes "12".
            allNum.setText(getString(R.string.song_list_num, String.valueOf(list.size())));
            audioAdapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
                @Override
                public void onItemClick(@NotNull View view, @NotNull XViewHolder holder) {
                    // A previously chosen item other than the tapped one loses its playing mark
                    // before the newly tapped item becomes prePlayShareInfo.
                    int layoutPosition = holder.getLayoutPosition();
                    if (prePlayShareInfo != null && prePlayShareInfo != audioAdapter.getData(layoutPosition)) {
                        prePlayShareInfo.setPlaying(false);
                    }
                    prePlayShareInfo = audioAdapter.getData(layoutPosition);
                    safePlayAudio(prePlayShareInfo);
                    prePlayShareInfo.setPlaying(prePlayShareInfo.isPlaying());
                    // Redraws every row, so both the cleared old mark and the new one show.
                    audioAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onEventMainThread(ParentGetParentsListEvent event) {
        // An error reply is an object with "eid"; otherwise the reply is the parent list array
        try {
            JSONObject json = new JSONObject(event.mDesc);
            // Reaching the next line means the reply was an error object and nothing changes. Text
            // that is not an object, or an object without an integer "eid", throws and falls
            // through to the array parse.
            json.getInt("eid");
        } catch (JSONException e) {
            try {
                JSONArray jsonArray = new JSONArray(event.mDesc);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject parentJson = jsonArray.getJSONObject(i);
                    ParentInfo info = new ParentInfo();
                    // getInt and getJSONObject throw on a missing key, which ends the whole loop
                    // through the outer catch.
                    info.pid = parentJson.getInt("pid");
                    JSONObject rights = parentJson.getJSONObject("rights");
                    // Only the entry for the signed-in parent matters: its "play" right, when
                    // present, is copied to TempCache.s_play, and otherwise the cached value is
                    // left as it was.
                    if (info.pid == MyApp.s_pid) {
                        if (rights.has("play")) {
                            TempCache.s_play = rights.getBoolean("play");
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void safePlayAudio(final StoryMachineShareInfo info) {
        // Ask for confirmation when previews are limited to Wi-Fi and the device is not on Wi-Fi
        if (Pref.getOnlyWifiPreview(this, MyApp.s_pid)) {
            if (!Utils.isNetworkWifi(this)) {
                // Playback starts only on confirm; cancel just dismisses, leaving prePlayShareInfo
                // on the tapped item without a playing mark.
                final Dialog builder = new Dialog(this, R.style.dialog);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_prompt_layout, null);
                builder.setContentView(view);
                view.findViewById(R.id.PromptDaialog_tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMediaPreview(info);
                        builder.dismiss();
                    }
                });
                view.findViewById(R.id.PromptDaialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.show();
            } else {
                onMediaPreview(info);
            }
        } else {
            onMediaPreview(info);
        }
    }

    /**
     * Only the first URL of the item's audio list is played. While the controller is showing in
     * the same mode, a tap toggles: if A is playing, tapping A again calls close, while tapping B
     * (already unmarked by the tap handler) starts B.
     */
    private void onMediaPreview(StoryMachineShareInfo info) {
        List<String> audio = info.getAudio();
        if (audio == null) {
            CToast.showCustomToast(this, "播放链接缺失!");
            return;
        }
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            // getPlayMode returns what startPlayAudio stored, "音频", so an item whose format equals
            // that string counts as the same mode.
            if (info.format.equals(OnDemandPlayer.getInstance().getPlayMode())) {
                if (info.isPlaying()) {
                    close();
                } else {
                    startPlayAudio(audio.get(0), info.getName());
                }
            } else {
                closeOtherFormatMedia(info);
                startPlayAudio(audio.get(0), info.getName());
            }
        } else {
            startPlayAudio(audio.get(0), info.getName());
        }
    }

    /**
     * Stops the current media only when the tapped item's own format is "视频"; for any other format
     * nothing is stopped here.
     */
    private void closeOtherFormatMedia(StoryMachineShareInfo info) {
        if (info.format.equals("视频")) {
            close();
        }
    }

    /**
     * setControllerShowing(true) comes first because onPrepared starts playback only while that
     * flag is set. The controls stay disabled until onPrepared re-enables them once the player is
     * ready.
     */
    private void startPlayAudio(String url, String fileName) {
        OnDemandPlayer.getInstance().setControllerShowing(true);
        prePlayShareInfo.setPlaying(true);
        audioAdapter.notifyDataSetChanged();
        OnDemandPlayer.getInstance().setPlayMode("音频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName(fileName);
        showMediaController();
        mAduioController.setFileName(fileName);
        mAduioController.setEnabled(false);
        OnDemandPlayer.getInstance().startPlay(url);
    }

    /**
     * Runs both when playback is requested and again from onPrepared, re-binding this activity as
     * the controller's target each time.
     */
    private void showMediaController() {
        mAduioController.setMediaPlayer(this);
        mAduioController.show();
        OnDemandPlayer.getInstance().setControllerShowing(true);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading image's background must be an AnimationDrawable. loadAnimation is only
        // assigned here, so hideLoading expects showLoading to have run first.
        loadAnimation = (AnimationDrawable) imgLoadingBg.getBackground();
        loadAnimation.start();
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadAnimation.stop();
    }

    /**
     * Reports a control command sent with this screen's TAG: an mEid of 0 shows the success toast,
     * and any other value shows the failure toast. Untagged replies are ignored.
     */
    public void onEventMainThread(ParentSendControlcmdEvent event) {
        if (event.mTag == null) return;

        if (event.mTag.equals(TAG)) {
            if (event.mEid == 0) {
                CToast.showCustomToast(this, "点播已发送");
            } else {
                CToast.showCustomToast(this, "发送点播失败 ");
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a track ends, the bar hides and the mark is cleared. Resetting controllerShowing
        // makes the next tap take the plain start path in onMediaPreview.
        mAduioController.hide();
        prePlayShareInfo.setPlaying(false);
        audioAdapter.notifyDataSetChanged();
        OnDemandPlayer.getInstance().setControllerShowing(false);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A close() before preparation finishes clears the flag, so a track loaded after that is
        // not started.
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            showMediaController();
            mAduioController.setEnabled(true);
            OnDemandPlayer.getInstance().start();
            mAduioController.setMediaPlayer(this);
        }
    }

    @Override
    public void close() {
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().stop();
        prePlayShareInfo.setPlaying(false);
        audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void start() {
        OnDemandPlayer.getInstance().start();
    }

    @Override
    public void pause() {
        OnDemandPlayer.getInstance().pause();
    }

    @Override
    public int getDuration() {
        return OnDemandPlayer.getInstance().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return OnDemandPlayer.getInstance().getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        OnDemandPlayer.getInstance().seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return OnDemandPlayer.getInstance().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only if it is playing. The listeners are cleared so the singleton
        // stops calling back into this finished activity.
        if (OnDemandPlayer.getInstance().isPlaying()) {
            OnDemandPlayer.getInstance().stop();
        }
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().setOnPreparedListener(null);
        OnDemandPlayer.getInstance().setOnCompletionListener(null);
    }
}
