/*
 * Shows the current robot's portrait, name, online state and notification badges at the top of the
 * main page. Its buttons open ToyInfoPage or ask the ItemClick listener to switch robots. The
 * robot state area shows one panel at a time (refresh spinner, online/offline line or last-offline
 * time), chosen by switchRobotStateView. refreshMainInfo shows the spinner and posts a delayed
 * message. When the message arrives, mHandler replaces the spinner with the last-offline panel if
 * the robot is offline and a time is known, and with the online line otherwise. checkToyId
 * switches between the no-robot and robot layouts, reading MyApp's current ToyInfo and Pref.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.ToyInfoPage;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;

import java.io.File;

public class MainPageTab1Header extends FrameLayout implements View.OnClickListener {

    /**
     * The three VIEW_STATE values are the cases of switchRobotStateView. Any other value leaves
     * all three panels hidden.
     */
    public static final int VIEW_STATE_REFRESH = 0 ;
    public static final int VIEW_STATE_LINE = 1;
    public static final int VIEW_STATE_LASTLOGINTIME = 2;
    /**
     * Delay in milliseconds between starting a refresh and the timeout that ends the spinner.
     */
    public static final int REFRESH_TIME_OUT = 3000;

    public static final int MSG_REFRESH_TIME_OUT = 1;

    private ImageView topChildIcon;
    private LinearLayout mMainEdit;
    private LinearLayout mMainNoToy;
    private TextView mChildTop;
    private ImageView switchToy;
    private TextView mChildStateTextTop;
    private ImageView mOnlineRadioTop;
    private LinearLayout mToyOnlineStatusView;
    private LinearLayout mLastLoginTimeView;
    private TextView mLastLoginTimeText;
    private LinearLayout mRefreshView;
    private ImageView mRefreshIconView;
    private TextView mRefreshTextView;
    private Animation mRefreshRotateAnima;
    private ItemClick mItemClick;
    private ImageView slideMenuNotify;// 侧滑消息图标
    private ImageView newMessageNotify;
    private ImageView ivHeadPull;

    public MainPageTab1Header(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MainPageTab1Header(@NonNull Context context) {
        this(context,null);
    }

    public MainPageTab1Header(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        View fresh_view = LayoutInflater.from(getContext()).inflate(R.layout.main_page_top_fresh,null,false);
        addView(fresh_view);
        mMainEdit = (LinearLayout) fresh_view.findViewById(R.id.main_edit);
        mMainEdit.setOnClickListener(this);
        mMainNoToy = (LinearLayout) findViewById(R.id.main_no_toy);
        mMainNoToy.setOnClickListener(this);

        View mainSetting = findViewById(R.id.main_setting);
        mainSetting.setOnClickListener(this);

        newMessageNotify = (ImageView) findViewById(R.id.message_notify);
        ivHeadPull = (ImageView) findViewById(R.id.iv_head_pull);

        topChildIcon = (ImageView) findViewById(R.id.mainpage_top_child_portrait);
        slideMenuNotify = (ImageView) findViewById(R.id.mainpage_slidemenu_notify);
        switchToy = (ImageView) findViewById(R.id.mainpage_switch_toy_top_btn);
        switchToy.setOnClickListener(this);
        //////////////////////机器人状态 start//////////////////////
        mLastLoginTimeView = (LinearLayout) findViewById(R.id.mainpage_last_login_time_view);
        mLastLoginTimeText = (TextView) findViewById(R.id.mainpage_last_login_time_text);
        mRefreshView = (LinearLayout) findViewById(R.id.mainpage_refresh_view);
        mRefreshTextView = (TextView) findViewById(R.id.mainpage_refresh_text_view);
        mRefreshIconView = (ImageView) findViewById(R.id.mainpage_refresh_icon);
        mToyOnlineStatusView = (LinearLayout) findViewById(R.id.mainpage_toy_online_status);
        mChildStateTextTop = (TextView) findViewById(R.id.mainpage_line_status_top_text);
        mOnlineRadioTop = (ImageView) findViewById(R.id.mainpage_line_status_top_icon);
        //////////////////////机器人状态 end//////////////////////
        mChildTop = (TextView) findViewById(R.id.mainpage_top_child_name);
        // The rotation loaded from keep_rotate has its duration set to 1000 ms for each turn of
        // the refresh icon.
        mRefreshRotateAnima = AnimationUtils.loadAnimation(getContext(), R.anim.keep_rotate);
        mRefreshRotateAnima.setDuration(1000);

    }

    @Override
    public void onClick(View view) {
        // Every click except the no-robot entry needs a current toy id in preferences. Without
        // one, a toast is shown and the click ends, so only main_no_toy works before a robot is
        // added.
        if(view.getId() != R.id.main_no_toy){
            String size = Pref.getCurrentToyidWithPid(MyApp.s_pid);
            if(TextUtils.isEmpty(size)){
                Utils.showToast(getContext(), "您还没有添加机器人哦，快去添加机器人吧");
                return;
            }
        }
        switch (view.getId()){
            case R.id.main_edit:
            case R.id.main_setting:
                Intent intent = new Intent(getContext(), ToyInfoPage.class);
                Bundle bundle = new Bundle();
                // The edit and settings entries pass the current ToyInfo under the key "toyinfo".
                // The no-robot entry opens the same page with no extras.
                bundle.putParcelable("toyinfo", MyApp.curToyinfo());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
                break;
            case R.id.main_no_toy:
                Intent intent1 = new Intent(getContext(), ToyInfoPage.class);
                getContext().startActivity(intent1);
                break;
            case R.id.mainpage_switch_toy_top_btn:
                // The switch button only asks the listener to act, passing an empty type string.
                // It is ignored while no listener is set.
                if(mItemClick == null){
                    break;
                }
                mItemClick.itemClick("");
                break;
        }
    }

    public void setItemClick(ItemClick itemClick){
        mItemClick = itemClick;
    }

    public void setRobotNetStatus(String status){
        mChildStateTextTop.setText(status);
    }

    public void setToyOnlineStatus(boolean isOnline){
        mChildStateTextTop.setText(isOnline?"在线":"离线");
        mOnlineRadioTop.setImageResource(isOnline ? R.drawable.main_status_on : R.drawable.main_status_off);
        // An offline robot with a known last-offline time shows that time. Every other case shows
        // the line panel, whose text and icon were just set. Once setLastLoginTime has run, the
        // text is never empty, because it always starts with a prefix.
        if (!isOnline && !TextUtils.isEmpty(mLastLoginTimeText.getText())) {
            switchRobotStateView(VIEW_STATE_LASTLOGINTIME);
        } else {
            switchRobotStateView(VIEW_STATE_LINE);
        }
    }

    /**
     * Stops the spinner and hides all three panels first, so at most one panel is visible
     * afterwards and the animation runs only in the refresh state.
     */
    public void switchRobotStateView(int state) {
        mRefreshIconView.clearAnimation();
        mToyOnlineStatusView.setVisibility(GONE);
        mRefreshView.setVisibility(GONE);
        mLastLoginTimeView.setVisibility(GONE);
        switch (state) {
            case VIEW_STATE_REFRESH:
                mRefreshView.setVisibility(VISIBLE);
                mRefreshIconView.startAnimation(mRefreshRotateAnima);
                break;
            case VIEW_STATE_LINE:
                mToyOnlineStatusView.setVisibility(VISIBLE);
                break;
            case VIEW_STATE_LASTLOGINTIME:
                mLastLoginTimeView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * A null or empty toyid shows the default icon and the no-robot entry. Any other id fills the
     * header from MyApp.curToyinfo(), stores the id in that same object and starts a refresh. It
     * also sets the side-menu badge from the stored parent-zone flag for this toy and pid.
     */
    public void checkToyId(String toyid){
        if (TextUtils.isEmpty(toyid)) {
            topChildIcon.setImageResource(R.drawable.main_no_toy_icon);
            mMainEdit.setVisibility(GONE);
            mMainNoToy.setVisibility(VISIBLE);
        } else {
            mMainEdit.setVisibility(VISIBLE);
            mMainNoToy.setVisibility(GONE);
            setToyIcon(MyApp.curToyinfo());
            MyApp.curToyinfo().toyId = toyid;
            String toyname = MyApp.curToyinfo().name;
            refreshMainInfo();
            setToyName(toyname);
            boolean notify = Pref.getParentZoneNotify(getContext(), toyid, MyApp.s_pid + "");
            setMenuNotification(notify);
        }
    }

    /**
     * Shows the edit entry and hides the no-robot entry without touching the icon, name or state
     * panels.
     */
    public void mainNoToy(){
        mMainEdit.setVisibility(VISIBLE);
        mMainNoToy.setVisibility(GONE);
    }

    public void setToyIcon(ToyInfo info){
        int dftBoyIcon = R.drawable.friend_nan;
        int dftGirlIcon = R.drawable.friend_nv;
        // A sex value of 1 selects the boy default, and any other value selects the girl default.
        int dftIcon = info.sex == 1 ? dftBoyIcon : dftGirlIcon;

        // A picurl containing "http" is loaded through Volley's ImageLoader, with the default icon
        // as the loading and error image and a size limit of 2000 by 2000. Any other non-empty
        // value is decoded as a local file path. A missing file or a failed decode leaves the
        // current image unchanged.
        if (info.picurl != null && info.picurl.length() > 0) {
            if (info.picurl.contains("http")) {
                ImageLoader loader = ImgLoadSingleton.getInstance(getContext()).getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(topChildIcon,
                        dftIcon, dftIcon);
                loader.get(info.picurl, listener, 2000, 2000);
            } else {
                File f = new File(info.picurl);
                if (f.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(info.picurl);
                    if (bitmap != null) {
                        topChildIcon.setImageBitmap(bitmap);
                    }
                }
            }
        } else {
            topChildIcon.setImageResource(dftIcon);
        }
    }

    /**
     * Without a network, it shows a toast, hides all three state panels, schedules no timeout and
     * returns false. With a network, it shows the spinner and schedules the timeout, then returns
     * true. A repeated call restarts the 3000 ms wait.
     */
    public boolean refreshMainInfo(){
        boolean hasNet = Utils.isNetworkAvaible(getContext());
        if (!hasNet) {
            Utils.showToast(getContext(), getContext().getString(R.string.http_network_disconnect));
            mRefreshIconView.clearAnimation();
            mToyOnlineStatusView.setVisibility(GONE);
            mRefreshView.setVisibility(GONE);
            mLastLoginTimeView.setVisibility(GONE);
            return false;
        } else {
            mRefreshTextView.setText("正在刷新…");
            switchRobotStateView(VIEW_STATE_REFRESH);
            sendMsgWithClear(MSG_REFRESH_TIME_OUT);
            return true;
        }
    }

    public void setSwitchVisiable(int visible){
        switchToy.setVisibility(visible);
    }

    public void setToyName(String name){
        mChildTop.setText(name);
    }

    public void setMenuNotification(boolean isNotify) {
        slideMenuNotify.setVisibility(isNotify ? VISIBLE : GONE);
    }

    public void setNewMessageNotification(boolean isNotify){
        newMessageNotify.setVisibility(isNotify?VISIBLE:GONE);
    }

    public void setLastLoginTime(String lastTime){
        // The text always starts with the offline-time prefix, which is what makes the emptiness
        // checks elsewhere fail once this has been called.
        mLastLoginTimeText.setText("离线时间:" + Utils.convertHomePageTime(lastTime));
    }

    private void sendMsgWithClear(int msgWhat){
        // Removing pending messages with the same what first keeps at most one timeout queued, so
        // the latest refresh decides when the spinner ends.
        mHandler.removeMessages(msgWhat);
        mHandler.sendEmptyMessageDelayed(msgWhat,REFRESH_TIME_OUT);
    }

    /**
     * Created with no Looper argument, so the Handler uses the looper of the thread that
     * constructs this view. The timeout therefore runs on that thread and may touch the views
     * directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_TIME_OUT) {
                // Decides from the shared MyApp.s_isCurrentToyOnline flag, not from the last value
                // passed to setToyOnlineStatus.
                if (!TextUtils.isEmpty(mLastLoginTimeText.getText()) && !MyApp.s_isCurrentToyOnline) {
                    switchRobotStateView(VIEW_STATE_LASTLOGINTIME);
                } else {
                    switchRobotStateView(VIEW_STATE_LINE);
                }
                return false;
            }
            return false;
        }
    });

    /**
     * Returns true exactly when the no-robot entry is visible. That holds after checkToyId
     * received an empty id and neither mainNoToy nor a non-empty checkToyId has run since.
     */
    public boolean unBindRobot(){
        if(mMainNoToy.getVisibility() == VISIBLE){
            return true;
        }else{
            return false;
        }
    }
}
