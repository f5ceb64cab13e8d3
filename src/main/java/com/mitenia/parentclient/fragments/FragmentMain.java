/*
 * Runs the home screen: a grid of feature entries, with a header row for the current toy and a
 * footer row for its battery, storage and location. onAttach builds the adapters and onCreateView
 * inflates the view tree once and reuses it. onStart registers a broadcast receiver and an
 * EventBus subscription and asks the TCP service for the toy list; onResume and refreshMainInfo
 * request home info, current state and parent lists for the current toy. The onEventMainThread
 * handlers take the replies and update the views and the static fields on MyApp. A delayed handler
 * message returns the header from its refresh spinner to the online or offline-time view if no
 * reply has changed it first.
 */
package com.mitenia.parentclient.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.AlarmClockActivity;
import com.mitenia.parentclient.activity.AmazingMomentPage;
import com.mitenia.parentclient.activity.HabitRemindPage;
import com.mitenia.parentclient.activity.HistoryActivity;
import com.mitenia.parentclient.activity.MainActivity;
import com.mitenia.parentclient.activity.MapViewAct;
import com.mitenia.parentclient.activity.MemberManagerActivity;
import com.mitenia.parentclient.activity.ParentPushActivity;
import com.mitenia.parentclient.activity.ScreenTimeActivity;
import com.mitenia.parentclient.activity.SettingsPage;
import com.mitenia.parentclient.activity.TellStoryActivity;
import com.mitenia.parentclient.activity.TextbookCustomizationActivity;
import com.mitenia.parentclient.activity.ToyDIYActivity;
import com.mitenia.parentclient.activity.ToyInfoPage;
import com.mitenia.parentclient.activity.ToyRemoteControlPage;
import com.mitenia.parentclient.adapter.MainExpandGridViewAdapter;
import com.mitenia.parentclient.adapter.MainToyAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.GridViewsWithHeaderAndFooter;
import com.mitenia.tcp.ParentCheckToyEvent;
import com.mitenia.tcp.ParentGetHomeInfoEvent;
import com.mitenia.tcp.ParentGetParentInfoEvent;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentGetToylistEvent;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.ParentRecvToyStatusChangeEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the header, footer and pop-bar buttons can share one onClick
 * that dispatches on view id.
 */
public class FragmentMain extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentMain";
    /**
     * Message code handled by mHandler; sendMsgWithClear posts it REFRESH_TIME_OUT milliseconds
     * (3000) after a refresh starts.
     */
    public static final int MSG_REFRESH_TIME_OUT = 1;
    public static final int REFRESH_TIME_OUT = 1000 * 3;

    /**
     * State codes for switchRobotStateView; each one makes exactly one of the refresh,
     * online-status and last-login-time header views visible.
     */
    public static final int VIEW_STATE_REFRESH = 0;
    public static final int VIEW_STATE_LINE = 1;
    public static final int VIEW_STATE_LASTLOGINTIME = 2;

    private MainExpandGridViewAdapter mGridAdapter;
    private GridViewsWithHeaderAndFooter mGridView;
    /**
     * Set true in onResume and false in onPause.
     */
    boolean mVisible;
    /**
     * Cached across onCreateView calls, so the layout, header and footer are inflated and attached
     * to the grid only once per fragment instance.
     */
    View root;
    View topPopView;
    ImageView switchToy, popSwitchToy;
    ListView popListView;
    ImageView topChildIcon, popChildIcon;
    TextView mChildStateText, mChildStateTextTop, mLastLoginTimeText;
    ImageView slideMenuNotify;
    private ImageView slideMenuNotifyPop;
    private ImageView newMessageNotify, newMessageNotifyPop;
    PopupWindow switchToyPop;
    Bitmap childBmp;
    Animation rotateAnima;
    LinearLayout toyRobotAnimll;
    View mToyOnlineStatusView, mRefreshView, mLastLoginTimeView;
    TextView mRefreshTextView;
    ImageView mRefreshIconView,iv_head_pull;
    Animation mRefreshRotateAnima;
    public boolean mIsOnTop = true;//标记顶部view可show状态
    int firstVisiblePosition;
    View listTopView, listFoot;
    private TextView mMap;
    private LinearLayout mMainMapClick;
    private TextView mMainpageToyDeviceBattery;
    private TextView mMainpageToyDeviceMemory;
    private LinearLayout mainEdit;
    private LinearLayout mianEdit;
    private LinearLayout mainNoToy;
    /**
     * Filled by the home-info reply only when it carries a non-empty location; onClick passes it
     * to the map screen.
     */
    Location currentLocation;
    /**
     * Taken from the check-toy reply's userdef_name and passed to the DIY screen; it stays null
     * until the first such reply arrives.
     */
    String mToyName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // TempCache.isShowDiy chooses between the 12-entry and 10-entry icon arrays;
        // gridViewItemClick relies on fullPosition to map either layout back onto the 12-entry
        // numbering.
        if (TempCache.isShowDiy) {
            mGridAdapter = new MainExpandGridViewAdapter(getActivity(), mianIcon, this);
        } else {
            mGridAdapter = new MainExpandGridViewAdapter(getActivity(), noDIYIcon, this);
        }
        // The toy adapter wraps the same toyList instance that the toy-list event clears and
        // refills, so notifyDataSetChanged is enough to show new toys.
        adapter = new MainToyAdapter(getActivity(), toyList);
        mRefreshRotateAnima = AnimationUtils.loadAnimation(getActivity(),
                R.anim.keep_rotate);
        // One full spin per second for the refresh icon shown while the header is in
        // VIEW_STATE_REFRESH.
        mRefreshRotateAnima.setDuration(1000);
    }

    /**
     * Field initializers run at construction, before onAttach reads this array. Its indices 0 to
     * 11 match the cases in gridViewItemClick, for example index 10 is the DIY entry and index 11
     * is settings.
     */
    private int[] mianIcon = new int[]{
            R.drawable.mian_habit, R.drawable.mian_grow_up, R.drawable.mian_moment,
            R.drawable.mian_alarm, R.drawable.icon_push_textbook, R.drawable.mian_remont_control,
            R.drawable.main_share, R.drawable.main_screen_time, R.drawable.main_tall_story, R.drawable.mian_friend, R.drawable.main_diy, R.drawable.mian_setting};

    /**
     * Holds 10 entries: the 12-entry array without main_tall_story and main_diy, so friend sits at
     * index 8 and settings at index 9 here.
     */
    private int[] noDIYIcon = new int[]{
            R.drawable.mian_habit, R.drawable.mian_grow_up, R.drawable.mian_moment,
            R.drawable.mian_alarm, R.drawable.icon_push_textbook, R.drawable.mian_remont_control,
            R.drawable.main_share, R.drawable.main_screen_time, R.drawable.mian_friend, R.drawable.mian_setting};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and adds the header and footer; a later call reuses root,
        // and adding the header and footer again would put them into the grid twice.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_main, container, false);
            topPopView = root.findViewById(R.id.mainpage_topview);
            popSwitchToy = (ImageView) root.findViewById(R.id.mainpage_switch_toy_pop_btn);
            slideMenuNotifyPop = (ImageView) root.findViewById(R.id.mainpage_slidemenu_notify_pop);
            newMessageNotifyPop = (ImageView) root.findViewById(R.id.message_notify_pop);
            listTopView = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_top_fresh, null);
            listFoot = LayoutInflater.from(getActivity()).inflate(R.layout.main_toy_device_info_fresh, null);
            mGridView = (GridViewsWithHeaderAndFooter) root.findViewById(R.id.mainpage_expandGridView);
            mGridView.addHeaderView(listTopView);
            mGridView.addFooterView(listFoot);
        }
        // Everything from here on runs on every onCreateView call, so the adapter, the view
        // lookups and the listeners are bound again to the cached views each time.
        mGridView.setAdapter(mGridAdapter);
        mMainMapClick = (LinearLayout) listFoot.findViewById(R.id.main_page_map);
        mMainMapClick.setOnClickListener(this);
        mainEdit = (LinearLayout) listTopView.findViewById(R.id.main_edit);
        mainEdit.setOnClickListener(this);
        mainNoToy = (LinearLayout) listTopView.findViewById(R.id.main_no_toy);
        mainNoToy.setOnClickListener(this);
        mMainpageToyDeviceBattery = (TextView) listFoot.findViewById(R.id.mainpage_toy_device_info_battery);
        mMainpageToyDeviceMemory = (TextView) listFoot.findViewById(R.id.mainpage_toy_device_info_memory);
        mMap = (TextView) listFoot.findViewById(R.id.tv_loc);
        View view = listTopView.findViewById(R.id.main_setting);
        view.setOnClickListener(this);
        mGridView.setOnItemClickListener(gridViewItemClick);
        newMessageNotify = (ImageView) listTopView.findViewById(R.id.message_notify);

        iv_head_pull = (ImageView) listTopView.findViewById(R.id.iv_head_pull);
        topChildIcon = (ImageView) listTopView.findViewById(R.id.mainpage_top_child_portrait);
        slideMenuNotify = (ImageView) listTopView.findViewById(R.id.mainpage_slidemenu_notify);
        ImageButton slideMenuBtn = (ImageButton) listTopView.findViewById(R.id.mainpage_slidemenu_btn);
        slideMenuBtn.setOnClickListener(this);
        switchToy = (ImageView) listTopView.findViewById(R.id.mainpage_switch_toy_top_btn);
        switchToy.setOnClickListener(this);

        mLastLoginTimeView = listTopView.findViewById(R.id.mainpage_last_login_time_view);
        mLastLoginTimeText = (TextView) listTopView.findViewById(R.id.mainpage_last_login_time_text);
        mRefreshView = listTopView.findViewById(R.id.mainpage_refresh_view);
        mRefreshTextView = (TextView) listTopView.findViewById(R.id.mainpage_refresh_text_view);
        mRefreshIconView = (ImageView) listTopView.findViewById(R.id.mainpage_refresh_icon);
        mToyOnlineStatusView = listTopView.findViewById(R.id.mainpage_toy_online_status);

        // Builds a repeating two-second fade from full to 0.1 alpha combined with an upward slide
        // of 280 pixels; a repeat count of -1 means the animation never stops.
        Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatCount(-1);
        alphaAnimation.setFillAfter(true);
        Animation translateAnimation = new TranslateAnimation(0.1f, 0.1f, 0.1f, -280f);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatMode(Animation.RESTART);
        AnimationSet animsetIn = new AnimationSet(false);
        animsetIn.addAnimation(alphaAnimation);
        animsetIn.addAnimation(translateAnimation);
        // Continuous linear spin, one turn per second, restarting at the end of each turn.
        rotateAnima = AnimationUtils.loadAnimation(getContext(), R.anim.keep_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnima.setFillAfter(true);
        rotateAnima.setFillBefore(false);
        rotateAnima.setInterpolator(lin);
        rotateAnima.setDuration(1000);// 设定转一圈的时间
        rotateAnima.setRepeatMode(Animation.RESTART);

        // The pinned top bar is disabled, and only its own child buttons get click listeners
        // below.
        topPopView.setEnabled(false);
        View popslideMenuBtn = topPopView.findViewById(R.id.mainpage_slidemenu_btn);
        popslideMenuBtn.setOnClickListener(this);
        popChildIcon = (ImageView) topPopView.findViewById(R.id.mainpage_pop_child_portrait);

        mChildStateTextTop = (TextView) listTopView.findViewById(R.id.mainpage_line_status_top_text);
        mChildStateText = (TextView) topPopView.findViewById(R.id.mainpage_line_status_pop_text);

        topChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        popSwitchToy.setOnClickListener(this);
        // Needs the toy adapter created in onAttach, because the popup list binds to it here.
        initSwitchToyPop();

        // A fresh Location on each view creation clears any coordinates kept from an earlier view.
        currentLocation = new Location();

        // The root view is reused; if it is still attached to an old parent,
        // it must be removed first or the system will throw an exception.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }

        return root;
    }

    /**
     * The same list is also published as MyApp.sToyList and wrapped by the toy adapter, so it is
     * always changed in place and never replaced.
     */
    List<ToyInfo> toyList = new ArrayList<ToyInfo>();

    /**
     * Fires 3 seconds after the most recent refreshMainInfo. It shows the offline time when that
     * text is non-empty and the toy is flagged offline, and shows the online-status view
     * otherwise, which also stops the refresh spinner.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_REFRESH_TIME_OUT is handled; any other message code is ignored.
            if (msg.what == MSG_REFRESH_TIME_OUT) {
                String text = mLastLoginTimeText.getText().toString();
                if ((!TextUtils.isEmpty(text) && !MyApp.s_isCurrentToyOnline)) {
                    switchRobotStateView(FragmentMain.VIEW_STATE_LASTLOGINTIME);
                } else {
                    switchRobotStateView(FragmentMain.VIEW_STATE_LINE);
                }
            }
        }
    };

    public AdapterView.OnItemClickListener gridViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            // The current toy id is read before the position is mapped. A missing toy blocks every
            // entry except settings.
            String toyid = Pref.getCurrentToyidWithPid(MyApp.s_pid);

            // Position 11 (settings) is the only grid entry allowed without a current toy.
            // Positions follow the full icon array; without DIY, the friend and settings entries
            // are mapped onto their full-array positions.
            position = mGridAdapter.fullPosition(position);
            if(position!=11) {
                if (TextUtils.isEmpty(toyid)) {
                    Utils.showToast(getActivity(), "您还没有添加机器人哦，快去添加机器人吧");
                    return;
                }
            }
            Intent intent = null;
            switch (position) {
                case 0:
                    intent = new Intent(getActivity(), HabitRemindPage.class);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(getActivity(), HistoryActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(getActivity(), AmazingMomentPage.class);
                    // 以当前时间移除红星提示
                    String toyId = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
                    Pref.setNewMomentNotify(getContext(), Pref.getCurrentToyidWithPid(MyApp.s_pid), MyApp.s_pid + "", false);
                    long now = System.currentTimeMillis();
                    // Stores the current time in whole seconds; for example, 5500 ms is stored as
                    // 5. The cast to int keeps the value in the int range the Pref setter takes.
                    Pref.setMomentUnselectTime(getActivity(), toyId, (int) (now / 1000));
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(getActivity(), AlarmClockActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(getActivity(), TextbookCustomizationActivity.class);
                    startActivity(intent);
                    break;
                case 5:
                    intent = new Intent(getActivity(), ToyRemoteControlPage.class);
                    startActivity(intent);
                    break;
                case 6:
                    intent = new Intent(getActivity(), ParentPushActivity.class);
                    startActivity(intent);
                    break;
                case 7:
                    intent = new Intent(getActivity(), ScreenTimeActivity.class);
                    startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(getActivity(), TellStoryActivity.class);
                    startActivity(intent);
                    break;
                case 9:
                    intent = new Intent(getActivity(), MemberManagerActivity.class);
                    startActivity(intent);
                    break;
                case 10:
                    intent = new Intent(getActivity(), ToyDIYActivity.class);
                    // Passes mToyName, which is null if no check-toy reply has arrived yet.
                    intent.putExtra("toyName", mToyName);
                    startActivity(intent);
                    break;
                case 11:
                    intent = new Intent(getActivity(), SettingsPage.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Listens for seven actions handled by mBroadcastReceiverNewMsg; the same receiver is
        // unregistered in onStop, so each onStart has to be paired with an onStop.
        IntentFilter mFilterNewMsg = new IntentFilter();
        mFilterNewMsg.addAction("addtoy_request");
        mFilterNewMsg.addAction("fragment_main");
        mFilterNewMsg.addAction("add_toy_update_ui");
        mFilterNewMsg.addAction("recv_moment");
        mFilterNewMsg.addAction("new_moment_message");
        mFilterNewMsg.addAction("toyadd_parent");
        mFilterNewMsg.addAction("history_guji");
        getActivity().registerReceiver(mBroadcastReceiverNewMsg, mFilterNewMsg);

        EventBus eventBus = EventBus.getDefault();
        // Registers with priority 2, which lets this fragment receive events ahead of
        // lower-priority subscribers; the event handlers are the onEventMainThread methods below.
        eventBus.register(this, 2);
        // A pid of 0 is treated as no logged-in parent, so no requests are sent.
        if (MyApp.s_pid != 0) {
            MyApp.getTcpService().getToylist(MyApp.s_pid);
            MyApp.getTcpService().checkToy(Pref
                    .getCurrentToyidWithPid(MyApp.s_pid), "fragmentMain");
        }
        Log.e(TAG, "onstart = " + MyApp.s_pid);
    }

    @Override
    public void onResume() {
        super.onResume();
        mVisible = true;
        String currentToyId = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);

        // Without a current toy, the header shows the placeholder portrait and the add-toy row,
        // and no requests are sent.
        if (TextUtils.isEmpty(currentToyId)) {
            topChildIcon.setImageResource(R.drawable.main_no_toy_icon);
            mainEdit.setVisibility(View.GONE);
            mainNoToy.setVisibility(View.VISIBLE);
        } else {
            mainEdit.setVisibility(View.VISIBLE);
            mainNoToy.setVisibility(View.GONE);
            Pref.setNoToyState(getActivity(),0);
            // The portrait is drawn from curToyinfo before its toyId is overwritten on the next
            // line; setToyIcon only reads sex and picurl.
            setToyIcon(MyApp.curToyinfo());
            MyApp.curToyinfo().toyId = currentToyId;

            String toyName = MyApp.curToyinfo().name;

            // Starts the refresh spinner and its timeout before the remaining requests go out.
            refreshMainInfo(currentToyId);
            // 获取家长信息
            MyApp.getTcpService().getParent();
            // 查询机器人信息
            MyApp.getTcpService().checkToy(Pref
                    .getCurrentToyidWithPid(MyApp.s_pid), "fragmentMain");

            MyApp.getTcpService().getParentsList(Pref
                    .getCurrentToyidWithPid(MyApp.s_pid));
            setToyId(currentToyId);
            setToyName(toyName);
            boolean parentZoneNotify = Pref.getParentZoneNotify(getActivity(),
                    currentToyId, MyApp.s_pid + "");
            // The slide-menu badge follows the per-toy, per-parent flag kept in Pref.
            setMenuNotification(parentZoneNotify);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mVisible = false;
    }

    /**
     * Sends home-info, current-state and parents-list requests for the given toy, then schedules
     * the timeout message. Home-info and control-feedback replies change the header on their own,
     * while the timeout makes sure the spinner stops even if neither reply arrives.
     */
    private void refreshMainInfo(String toyId) {
        // Without a network, all three header state views are hidden and the spinner is stopped,
        // so the header shows no state at all.
        if (!Utils.isNetworkAvaible(getActivity())) {
            Utils.showToast(getActivity(), "网络不可用");
            mRefreshIconView.clearAnimation();
            mToyOnlineStatusView.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.GONE);
            mLastLoginTimeView.setVisibility(View.GONE);
            return;
        }
        mRefreshTextView.setText("正在刷新…");
        switchRobotStateView(VIEW_STATE_REFRESH);
        // 获取toyStatus
        MyApp.getTcpService().getHomeInfo(toyId);
        // 获取当前状态
        MyApp.getTcpService().sendControlCmd(MyApp.s_pid, toyId, "current_state",
                "");
        // 获取家长list
        MyApp.getTcpService().getParentsList(Pref
                .getCurrentToyidWithPid(MyApp.s_pid));
        sendMsgWithClear(MSG_REFRESH_TIME_OUT);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        getActivity().unregisterReceiver(mBroadcastReceiverNewMsg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Every button except the add-toy row needs a current toy and shows a toast otherwise.
        if (v.getId() != R.id.main_no_toy) {
            String toyid = Pref.getCurrentToyidWithPid(MyApp.s_pid);
            if (TextUtils.isEmpty(toyid)) {
                Utils.showToast(getActivity(), "您还没有添加机器人哦，快去添加机器人吧");
                return;
            }
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.main_edit:
            case R.id.main_setting:
                // The edit and settings buttons both open the toy info screen with the current
                // ToyInfo as a Parcelable extra; the add-toy row below opens the same screen
                // without extras.
                Intent i = new Intent(getActivity(), ToyInfoPage.class);
                Bundle b = new Bundle();
                b.putParcelable("toyinfo", MyApp.curToyinfo());
                i.putExtras(b);
                startActivity(i);
                break;
            case R.id.main_no_toy:
                startActivity(new Intent(getActivity(), ToyInfoPage.class));
                break;
            case R.id.main_page_map:
                intent = new Intent(getActivity(), MapViewAct.class);
                // Coordinates are attached only once a home-info reply has stored a non-empty
                // location; otherwise the map screen opens with no extras.
                if (!TextUtils.isEmpty(currentLocation.location)) {
                    intent.putExtra("location", currentLocation.location);
                    intent.putExtra("latitude", currentLocation.latitude);
                    intent.putExtra("longitude", currentLocation.longitude);
                }
                startActivity(intent);
                break;
            case R.id.mainpage_switch_toy_pop_btn:
            case R.id.mainpage_switch_toy_top_btn:
                showSwitchToyPop();
                break;
            case R.id.mainpage_slidemenu_btn:
                ((MainActivity) getActivity()).onSlideMenuClicked();
                setMenuNotification(false);
                break;
            default:
                break;
        }
    }

    private void showSwitchToyPop() {

        // Sizes the list at 68 dp per row, capped at four and a half rows. For example, 3 toys
        // give 204 dp and 7 toys give 4.5 × 68 = 306 dp; an empty list gives a height of 0.
        float listNums = toyList.size() >= 5 ? 4.5f : toyList.size();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(getActivity(), listNums * 68));
        popListView.setLayoutParams(layoutParams);

        // Requests parent info and the parents list each time the popup opens, so the admin flag
        // is refreshed while the user picks a toy.
        switchToyPop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

        MyApp.getTcpService().getParent();
        // 获取家长是否管理员
        MyApp.getTcpService().getParentsList(Pref
                .getCurrentToyidWithPid(MyApp.s_pid));

    }

    MainToyAdapter adapter;

    /**
     * Builds the full-screen toy-switch popup once per view creation. A tap on a list row switches
     * toys and closes the popup, and a tap anywhere else on the content view also closes it.
     */
    public void initSwitchToyPop() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.mainpage_switch_toy_pop_layout, null);
        popListView = (ListView) contentView.findViewById(R.id.main_switch_toy_list);
        popListView.setAdapter(adapter);
        switchToyPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // toyList holds no header rows, so the row position indexes it directly.
                switchToToy(toyList.get(position));
                adapter.notifyDataSetChanged();
                switchToyPop.dismiss();
                mGridAdapter.notifyDataSetChanged();
            }
        });
        switchToyPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        switchToyPop.setBackgroundDrawable(new BitmapDrawable());// 需设置一个背景，否则无法响应返回键
        switchToyPop.setTouchable(true);

        // Focusable and outside-touchable, together with the background set above, let the back
        // key and outside taps dismiss the popup.
        switchToyPop.setFocusable(true);
        switchToyPop.setOutsideTouchable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToyPop.dismiss();
            }
        });
    }

    /**
     * Collects whether any toy has a pending new-message flag; both switchToToy and the toy-list
     * handler reset it to false after use, so each check starts clean.
     */
    private boolean iSNewNotifyShow = false;

    /**
     * Records the online flag globally and updates the text and icon in both the scrolling header
     * and the pinned bar. It then picks the offline-time view when the toy is offline and that
     * text is non-empty, and the online-status view otherwise.
     */
    public void setToyOnlineStatus(boolean isOnline) {
        MyApp.s_isCurrentToyOnline = isOnline;
        mChildStateTextTop.setText(isOnline ? "在线" : "离线");
        mChildStateText.setText(isOnline ? "在线" : "离线");
        ImageView topIcon = (ImageView) listTopView
                .findViewById(R.id.mainpage_line_status_top_icon);
        topIcon.setImageResource(isOnline ? R.drawable.main_status_on
                : R.drawable.main_status_off);

        ImageView popIcon = (ImageView) topPopView
                .findViewById(R.id.mainpage_line_status_pop_icon);
        popIcon.setImageResource(isOnline ? R.drawable.main_status_on
                : R.drawable.main_status_off);
        if (!isOnline && !TextUtils.isEmpty(mLastLoginTimeText.getText())) {
            switchRobotStateView(VIEW_STATE_LASTLOGINTIME);
        } else {
            switchRobotStateView(VIEW_STATE_LINE);
        }
    }

    public void setToyName(String name) {
        ((TextView) listTopView.findViewById(R.id.mainpage_top_child_name))
                .setText(name);
        ((TextView) topPopView.findViewById(R.id.mainpage_pop_child_name))
                .setText(name);
    }

    /**
     * Returns early when the chosen toy is already current. Otherwise it makes the toy current in
     * MyApp and Pref, asks for its details, redraws the header, restarts the refresh, clears this
     * toy's new-message flag, and sends a switch_toy broadcast.
     */
    private void switchToToy(ToyInfo info) {
        if (Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid)
                .equals(info.toyId))
            return;
        MyApp.setToyinfo(info);
        Pref.setCurrentToyidWithPid(getActivity(), MyApp.s_pid, info.toyId);
        MyApp.getTcpService().checkToy(info.toyId, "fragmentMain");
        setToyId(info.toyId);
        setToyIcon(MyApp.curToyinfo());
        setToyName(info.name);
        refreshMainInfo(info.toyId);
        setMenuNotification(Pref.getParentZoneNotify(getActivity(), info.toyId, MyApp.s_pid + ""));
        Pref.setNewMessageNotify(getActivity(), info.toyId, MyApp.s_pid + "", false);
        // The badge is recomputed over every toy after the chosen toy's flag has been cleared, so
        // it stays visible if any other toy still has a flag set.
        for (ToyInfo temp : toyList) {
            boolean iConfigChanged = Pref.getNewMessageNotify(
                    getActivity(), temp.toyId, MyApp.s_pid + "");
            if (iConfigChanged) {
                iSNewNotifyShow = true;
            }
        }
        setNewMessageNotification(iSNewNotifyShow);
        Intent intent = new Intent();
        intent.setAction("switch_toy");
        getActivity().sendBroadcast(intent);
        iSNewNotifyShow = false;
    }

    public void setToyId(String toyid) {

    }

    /**
     * sex 1 selects the friend_nan default portrait and any other value selects friend_nv. An http
     * URL is loaded through Volley into both portraits, with the default shown while loading and
     * on error; any other non-empty value is read as a local file path.
     */
    public void setToyIcon(ToyInfo info) {
        int defaultIconRes = 0;
        if (info.sex == 1) {
            defaultIconRes = R.drawable.friend_nan;
        } else {
            defaultIconRes = R.drawable.friend_nv;
        }
        if (info.picurl != null && info.picurl.length() > 0) {
            if (info.picurl.contains("http")) {
                ImageLoader loader = ImgLoadSingleton.getInstance(getActivity()).getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(topChildIcon, defaultIconRes, defaultIconRes);
                ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(popChildIcon, defaultIconRes, defaultIconRes);
                // Requests are capped at 2000 by 2000 pixels, and both views share the same URL,
                // so the second request can be answered by the loader's cache.
                loader.get(info.picurl, listener2, 2000, 2000);
                loader.get(info.picurl, listener, 2000, 2000);
            } else {
                File file = new File(info.picurl);
                // A missing file or a failed decode leaves both portraits showing whatever image
                // they had before.
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(info.picurl);
                    if (bitmap != null) {
                        topChildIcon.setImageBitmap(bitmap);
                        popChildIcon.setImageBitmap(bitmap);
                    }
                }
            }
        } else {
            topChildIcon.setImageResource(defaultIconRes);
            popChildIcon.setImageResource(defaultIconRes);
        }
    }

    /**
     * Expects a JSON array of objects with toyid and online fields. Only the first entry that
     * matches the current toy is applied, with online 1 meaning online; a malformed payload is
     * logged and ignored.
     */
    public void onEventMainThread(ParentRecvToyStatusChangeEvent e) {
        try {
            JSONArray arr = new JSONArray(e.mDesc);
            int length = arr.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject json = arr.getJSONObject(i);
                    if (json.getString("toyid").equals(
                            Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid))) {
                        setToyOnlineStatus(json.getInt("online") == 1);
                        break;
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void onEventMainThread(ParentGetToylistEvent e) {
        // Error id 0 is success, 3 means the list is empty, and any other value is reported as a
        // failure; in the last two cases the existing list is kept.
        if (e.mEid == 0) {
            toyList.clear();
            Gson gson = new Gson();
            List<ToyInfo> list = gson.fromJson(e.mDesc,
                    new TypeToken<List<ToyInfo>>() {
                    }.getType());
            ToyInfo unknownToy = null;
            for (ToyInfo toyInfo : list) {
                // The toy marked as selected becomes the current toy and redraws the header; if
                // several are marked, the last one wins.
                if (toyInfo.isSelected(getActivity())) {
                    MyApp.setToyinfo(toyInfo);
                    setToyIcon(MyApp.curToyinfo());
                    setToyName(MyApp.curToyinfo().name);
                }
                // Entries without a toyId are dropped. Only the last such entry is remembered, and
                // list.remove(null) does nothing when there is none.
                if (null == toyInfo.toyId) {
                    unknownToy = toyInfo;
                }
            }
            list.remove(unknownToy);

            toyList.addAll(list);
            MyApp.sToyList = toyList;
            adapter.notifyDataSetChanged();
            // The switch buttons appear only when more than one toy is listed, for example two or
            // more after the toyId-less entries are removed.
            if (toyList.size() <= 1) {
                switchToy.setVisibility(View.GONE);
                popSwitchToy.setVisibility(View.GONE);
            } else {
                switchToy.setVisibility(View.VISIBLE);
                popSwitchToy.setVisibility(View.VISIBLE);
            }
            for (ToyInfo temp : toyList) {
                boolean iConfigChanged = Pref.getNewMessageNotify(
                        getActivity(), temp.toyId, MyApp.s_pid + "");
                if (iConfigChanged) {
                    iSNewNotifyShow = true;
                }
            }
            setNewMessageNotification(iSNewNotifyShow);
            iSNewNotifyShow = false;
        } else if (e.mEid == 3) {
            Utils.showToast(getActivity(), "机器人列表空");
        } else {
            Utils.showToast(getActivity(), "获取机器人列表失败");
        }
    }

    public void onEventMainThread(ParentCheckToyEvent e) {
        DLog.p(TAG, "ParentCheckToyEvent eid=" + e.mEid);
        // Only a zero error id is processed. A missing rec_snapvideo gives 0 and a missing
        // userdef_name gives an empty string.
        if (e.mEid == 0) {
            try {
                JSONObject obj = new JSONObject(e.mDesc).getJSONObject("child");
                int recSnapVideo = obj.optInt("rec_snapvideo");
                mToyName = obj.optString("userdef_name");
                MyApp.curToyinfo().recSnapVideo = recSnapVideo;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void onEventMainThread(ParentGetHomeInfoEvent e) {
        try {
            JSONObject obj = new JSONObject(e.mDesc);
            JSONObject toyStatus = null;
            JSONObject online = null;
            // Both toyStatus and online are needed. If toyStatus is present but online is missing,
            // getJSONObject throws, the catch below logs it, and no view is updated.
            if (obj.has("toyStatus")) {
                toyStatus = obj.getJSONObject("toyStatus");
                online = obj.getJSONObject("online");
            }
            if (obj != null && toyStatus != null && online != null) {
                toyStatus.getInt("online");
                setToyOnlineStatus(toyStatus.getInt("online") == 1);
                MyApp.s_isCurrentToyOnline = toyStatus.getInt("online") == 1;
                String deviceStr = toyStatus.optString("power");
                String spaceStr = toyStatus.optString("space");
                String allSpaceStr = toyStatus.optString("storagecapacity");
                double spaces = 0;
                String spNum = "";
                String spacesStr;
                try {
                    // Free space is turned into gigabytes: "3.5G" gives 3.5 and "512M" gives 512 /
                    // 1024 = 0.5. Any other unit leaves it at 0.
                    if (spaceStr.contains("G")) {
                        spNum = spaceStr.substring(0, spaceStr.indexOf("G"));
                        spaces = Double.parseDouble(spNum);
                    } else if (spaceStr.contains("M")) {
                        spNum = spaceStr.substring(0, spaceStr.indexOf("M"));
                        spaces = Double.parseDouble(spNum) / 1024;
                    }
                    // Total capacity is cut at its "G"; for example, "16G" gives "16". A value
                    // without "G", including the empty string, throws here and the catch falls
                    // back to "0".
                    spacesStr = allSpaceStr.substring(0, allSpaceStr.indexOf("G"));
                } catch (Exception e1) {
                    Log.d("mmm", "Exception-" + e1.getMessage());
                    spacesStr = "0";
                }
                double allSpaces = Double.parseDouble(spacesStr);
                Log.d("mmm","-+spaces"+ spNum);
                // Without a storagecapacity key, the total is estimated from free space: under 10
                // G gives 16, and 10 G or more gives 32.
                if(!e.mDesc.contains("storagecapacity")){
                    // 没有storagecapacity时按space估算总容量
                    if(spaces<10){
                        allSpaces=16;
                    }else{
                        allSpaces=32;
                    }
                }
                // A battery value such as "85%" is cut to "85", and "%" is added back when
                // displayed, so a value without "%" is shown with one appended.
                if (deviceStr.indexOf("%") >= 0) {
                    deviceStr = deviceStr.substring(0, deviceStr.indexOf("%"));
                }
                // Rounds the total to one of three sizes: above 16 gives 32, above 7 up to 16
                // gives 16, and anything else gives 8. For example, 12 gives 16, 64 gives 32 and 0
                // gives 8.
                double allSpace = !(allSpaces > 16) ? (allSpaces > 7 ? 16 : 8) : 32;
                mMainpageToyDeviceBattery.setText(deviceStr + "%");
                MyApp.s_ToySpace = spaces;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // For example, 3.5 free out of a 16 total shows "3.5G/16G". The part up to and
                // including the slash is drawn at 17 dip and the rest at 15 dip.
                String showStr = decimalFormat.format(spaces)
                        + "G/" + (int) allSpace + "G";
                SpannableStringBuilder builder = new SpannableStringBuilder(showStr);
                int useNum = 17, alNum = 15;
                builder.setSpan(new AbsoluteSizeSpan(useNum, true), 0, showStr.indexOf("/") + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(alNum, true), showStr.indexOf("/") + 1,
                        showStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mMainpageToyDeviceMemory.setText(builder);
                // The offline time is formatted by Utils.convertHomePageTime and set even when the
                // toy is online; the handler and setToyOnlineStatus show it only while the toy is
                // offline.
                String time = online.optString("offlinetime");
                time = Utils.convertHomePageTime(time);
                mLastLoginTimeText.setText("离线时间:" + time);
                if (online.has("location")) {
                    if (!TextUtils.isEmpty(online.optString("location"))) {
                        mMap.setText(online.optString("location"));
                        currentLocation.location = online.optString("location");
                        // Coordinates come from toyStatus, not from online, and optDouble gives
                        // NaN when a coordinate is missing.
                        currentLocation.longitude = toyStatus.optDouble("longitude");
                        currentLocation.latitude = toyStatus.optDouble("latitude");
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    public void onEventMainThread(ParentGetParentInfoEvent e) {
        DLog.p(this.getClass().toString(), "ToyGetParentInfo");
        String iconurl = "";
        String relation = "";
        try {
            JSONObject obj = new JSONObject(e.mDesc);
            // Missing fields become empty strings, which are then stored in the MyApp globals.
            iconurl = obj.optString("picurl");
            relation = obj.optString("relation");
            MyApp.currentParentIconurl = iconurl;
            MyApp.relation = relation;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent e) {
        // Only the current_state reply is used, and only while the toy is flagged online. A
        // non-empty message replaces the top header text with an activity phrase; an empty one
        // resets both status texts to the online label.
        if (e.mCmd.equals("current_state")) {
            if (MyApp.s_isCurrentToyOnline) {
                switchRobotStateView(VIEW_STATE_LINE);
                if (!TextUtils.isEmpty(e.mEmsg)) {
                    String text = "宝贝正在" + e.mEmsg;
                    mChildStateTextTop.setText(text);

                } else {
                    mChildStateTextTop.setText("在线");
                    mChildStateText.setText("在线");
                }
            }
        }
    }

    public void onEventMainThread(ParentGetParentsListEvent e) {
        try {
            // A reply that parses as a JSON object is treated as an error report: a toast is shown
            // and the method returns. Only a reply that fails to parse as an object goes on to the
            // array parse below.
            JSONObject obj = new JSONObject(e.mDesc);
            int eid = obj.getInt("eid");
            Utils.showToast(getActivity(), "获取家长列表失败");
            return;
        } catch (JSONException e1) {
            // 不是错误对象时按家长列表解析
        }
        // Admin status starts false and becomes true only when the first listed parent's pid
        // matches the logged-in pid; the admin field read into each ParentInfo does not affect it.
        MyApp.s_isAdmin = false;
        try {
            JSONArray arr = new JSONArray(e.mDesc);
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                ParentInfo info = new ParentInfo();
                info.pid = obj.getInt("pid");
                info.isCurrentManager = obj.getBoolean("admin");
                if (i == 0) {
                    if (info.pid == MyApp.s_pid) {
                        MyApp.s_isAdmin = true;
                    }
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Keeps the last non-empty location text from the home-info reply and the toyStatus
     * coordinates that came with it.
     */
    public class Location {
        String location;
        double longitude;
        double latitude;
    }

    public void collapse(int postion) {
    }

    public void expand(int postion) {
    }

    /**
     * Shows or hides the slide-menu badge in the scrolling header and in the pinned bar together,
     * so the two always match.
     */
    public void setMenuNotification(boolean isDisplay) {
        slideMenuNotify
                .setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        slideMenuNotifyPop
                .setVisibility(isDisplay ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the new-message badge in both places together, in the same way as
     * setMenuNotification.
     */
    public void setNewMessageNotification(boolean isDisplay) {
        newMessageNotify
                .setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        newMessageNotifyPop
                .setVisibility(isDisplay ? View.VISIBLE : View.GONE);
    }

    private BroadcastReceiver mBroadcastReceiverNewMsg = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            DLog.p(TAG, "onReceive mBroadcastReceiverNewMsg");
            String action = intent.getAction();
            if (action.equals("addtoy_request")) {
                mGridAdapter.notifyDataSetChanged();
                setMenuNotification(Pref.getParentZoneNotify(getActivity(), Pref.getCurrentToyidWithPid(MyApp.s_pid), MyApp.s_pid + ""));
            } else if (action.equals("fragment_main")) {
                setNewMessageNotification(true);
            } else if (action.equals("new_moment_message")) {
                mGridAdapter.notifyDataSetChanged();
            } else if (action.equals("add_toy_update_ui")) {
                // Acts only when the broadcast's toyid is the current toy; it then re-requests the
                // toy list and toy details, shows the edit row and restarts the refresh.
                String toyId = intent.getStringExtra("toyid");
                if (toyId == null || !toyId.equals(Pref
                        .getCurrentToyidWithPid(MyApp.s_pid))) {
                    return;
                }
                MyApp.getTcpService().getToylist(MyApp.s_pid);
                MyApp.getTcpService().checkToy(Pref
                        .getCurrentToyidWithPid(MyApp.s_pid), "fragmentMain");
                mGridAdapter.notifyDataSetChanged();
                mainEdit.setVisibility(View.VISIBLE);
                mainNoToy.setVisibility(View.GONE);
                refreshMainInfo(toyId);
            } else if (action.equals("recv_moment")) {
                mGridAdapter.notifyDataSetChanged();
            } else if (action.equals("toyadd_parent")) {
                mGridAdapter.notifyDataSetChanged();
            } else if (action.equals("history_guji")) {
                mGridAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 先移除未处理的同类消息，再延时发送
     */
    public void sendMsgWithClear(int what) {
        // Because the pending message is removed first, refreshes started at 0 s and 2 s produce a
        // single timeout at 5 s rather than two.
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessageDelayed(what, REFRESH_TIME_OUT);
    }

    /**
     * 切换机器人在线、刷新、离线不同状态view显示
     * VIEW_STATE_REFRESH
     * VIEW_STATE_LINE
     * VIEW_STATE_LASTLOGINTIME
     */
    public void switchRobotStateView(int state) {
        // The spinner is stopped and all three views are hidden before one is shown, so at most
        // one state is ever visible; an unknown state code leaves all three hidden.
        mRefreshIconView.clearAnimation();
        mToyOnlineStatusView.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.GONE);
        mLastLoginTimeView.setVisibility(View.GONE);
        switch (state) {
            case VIEW_STATE_REFRESH:
                mRefreshView.setVisibility(View.VISIBLE);
                mRefreshIconView.startAnimation(mRefreshRotateAnima);
                break;
            case VIEW_STATE_LINE:
                mToyOnlineStatusView.setVisibility(View.VISIBLE);
                break;
            case VIEW_STATE_LASTLOGINTIME:
                mLastLoginTimeView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
