/*
 * Shows the current toy's parents and friends in a sectioned, expandable RecyclerView and keeps it
 * in step with replies from the TCP service. onStart asks the service for both lists and registers
 * a broadcast receiver that onStop removes again. The replies arrive as main-thread events, which
 * rebuild the row lists handed to SectionedExpandableLayoutHelper and then call
 * notifyDataSetChanged. For an admin, join requests stored in the local database are merged into
 * the parent rows. Transfer, unbind and confirm results, and some broadcasts, trigger a fresh
 * parent-list request, so the screen is always redrawn from the server's view.
 */
package com.mitenia.parentclient.activity;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.ItemClickListener;
import com.mitenia.parentclient.adapter.SectionedExpandableLayoutHelper;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.AddToyRequest;
import com.mitenia.parentclient.entry.FriendRights;
import com.mitenia.parentclient.entry.FriendsInfo;
import com.mitenia.parentclient.entry.MemberInfo;
import com.mitenia.parentclient.entry.ParentAuthority;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.entry.Section;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;
import com.mitenia.tcp.ParentGetFriendsListEvent;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentSendConfirmEvent;
import com.mitenia.tcp.ParentSendTransferAdminEvent;
import com.mitenia.tcp.ParentSendUnbindParentToyEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent rows and friend rows are held twice: once as ParentInfo/FriendsInfo, which the code
 * searches by pid, and once wrapped in MemberInfo, which the section helper shows.
 */
public class MemberManagerActivity extends SubscriberActivity implements ItemClickListener {
    public static final String TAG = "MemberManagerActivity";

    public static final String GROUP_TITLE_PARENT = "家庭成员";
    public static final String GROUP_TITLE_FRIEND = "好友管理";

    public RecyclerView mRecyclerView;


    private SectionedExpandableLayoutHelper sectionedExpandableLayoutHelper;
    private ArrayList<FriendsInfo> friendsList = new ArrayList<>();
    private ArrayList<ParentInfo> parentList = new ArrayList<>();
    /**
     * This list object is passed to the parent section in onCreate and is only ever cleared and
     * refilled, never replaced, so changes show after notifyDataSetChanged.
     */
    ArrayList<MemberInfo> mParentList = new ArrayList<>();
    /**
     * Shared in the same way with the friend section, if that section was added.
     */
    ArrayList<MemberInfo> mFriendsList = new ArrayList<>();
    ArrayList<MemberInfo> memberList = new ArrayList<>();

    /**
     * Set only while parsing a parent-list reply, and true only when the first entry's pid is the
     * current parent's pid.
     */
    boolean mIsAdmin;
    /**
     * Scratch holder reused for each row built while parsing; it carries no state between calls.
     */
    private MemberInfo member;
    private LinearLayout loading, noNet;
    private AnimationDrawable animationDrawable;


    /**
     * Kept as a field so that onStop can cancel a scroll still running when the screen leaves
     * view.
     */
    private ValueAnimator anim;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_manager_activity);
        setSimpleTitle("成员管理");
        String toyid = Pref.getCurrentToyidWithPid(MemberManagerActivity.this,MyApp.s_pid);
        RobotModel tModel = RobotModel.getRobotModel(toyid);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view) ;
        sectionedExpandableLayoutHelper = new SectionedExpandableLayoutHelper(this, mRecyclerView, this, 2);
        // The parent section is added first and with true, while the friend section below gets
        // false.
        sectionedExpandableLayoutHelper.addSection(GROUP_TITLE_PARENT, true, mParentList);



        // The friend section is added only when the current toy's model is not S1. Its absence is
        // what the getSection(GROUP_TITLE_FRIEND) null checks in the parent handler test for.
        if(!RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid))))
        {
            sectionedExpandableLayoutHelper.addSection(GROUP_TITLE_FRIEND, false, mFriendsList);
        }


        loading = (LinearLayout) findViewById(R.id.loading);
        ImageView loadingBg = (ImageView) findViewById(R.id.loading_bg);
        noNet = (LinearLayout) findViewById(R.id.no_net_bg);

        // The list stays hidden behind the loading animation until a tagged parent-list reply or a
        // connection event swaps them.
        loading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        animationDrawable = (AnimationDrawable) loadingBg.getBackground();
        animationDrawable.start();
    }


    @Override
    public void itemClicked(Section section) {

    }

    // 设置页面标题
    public void setSimpleTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.chat_toy_name);
        titleTextView.setText(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both lists are requested each time the screen becomes visible. The parent request
        // carries parentListTag so that its reply can be told apart from parent lists asked for
        // elsewhere.
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid), parentListTag);
        MyApp.getTcpService().getFriendsList(Pref.getCurrentToyidWithPid(MyApp.s_pid));
        // Registered here and unregistered in onStop, so the pair must stay in these two
        // callbacks.
        registerReceiver();

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mBroadcastReceiver);
        if (anim != null && anim.isRunning())
        {
            anim.cancel();
        }
    }


    /**
     * Sent with every parent-list request from this screen. The handler ignores replies whose tag
     * differs.
     */
    private String parentListTag = TAG;

    public void onEventMainThread(ParentGetParentsListEvent event) {
        // A reply with an empty body or another tag is ignored, and the loading view then stays
        // up.
        if (!TextUtils.isEmpty(event.mDesc) && parentListTag.equals(event.mTag)) {

            loading.setVisibility(View.GONE);
           mRecyclerView.setVisibility(View.VISIBLE);
            int eid;
            try {
                // an error object with "eid" means failure; otherwise the reply is an array
                JSONObject jo = new JSONObject(event.mDesc);
                eid = jo.getInt("eid");
                Utils.showToast(getApplicationContext(), "获取家长列表失败");
            } catch (JSONException e) {
                // All parent rows and both admin flags are reset before parsing, so neither the
                // rows nor the admin state carry over from an earlier reply.
                mParentList.clear();
                parentList.clear();
                mIsAdmin = false;
                MyApp.s_isAdmin = false;
                JSONArray parentArray;
                try {
                    parentArray = new JSONArray(event.mDesc);
                    int parentArrayLenght = parentArray.length();
                    for (int i = 0; i < parentArrayLenght; i++) {
                        JSONObject parent = parentArray.getJSONObject(i);
                        ParentInfo parentInfo = new ParentInfo();
                        member = new MemberInfo();
                        parentInfo.pid = parent.getInt("pid");
                        parentInfo.isCurrentManager = parent.getBoolean("admin");
                        // Admin is decided by position, not by the "admin" field. Only when the
                        // first array entry is the current parent does the account count as admin,
                        // and this happens before that entry's rights are read.
                        if (i == 0 && parentInfo.pid == MyApp.s_pid) {
                            MyApp.s_isAdmin = true;
                            mIsAdmin = true;
                        }
                        parentInfo.phonenumber = parent.getString("loginname");
                        parentInfo.relationship = parent.getString("relation");
                        parentInfo.msgid = 0;
                        parentInfo.iconUrl = parent.getString("picurl");
                        JSONObject o = parent.getJSONObject("rights");
                        List<ParentAuthority> authorities = new ArrayList<>();
                        ParentInfo.ParentRights right = parentInfo.new ParentRights();
                        // Rights are turned into rows only for an admin, or for the viewer's own
                        // entry. Other parents get an empty authorities list and a default
                        // ParentRights. Each of the four keys is optional and is read only when
                        // present.
                        if (mIsAdmin || parentInfo.pid == MyApp.s_pid) {
                            if (o.has("chat")) {
                                ParentAuthority authority = new ParentAuthority();
                                authority.type = "chat";
                                authority.authorityName = "聊天";
                                authority.hasBeenApprovaled = o.getBoolean("chat");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                                right.isChat = o.getBoolean("chat");
                            }
                            if (o.has("play")) {
                                ParentAuthority authority = new ParentAuthority();
                                authority.type = "play";
                                authority.authorityName = "点播";
                                authority.hasBeenApprovaled = o.getBoolean("play");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                                right.isPlay = o.getBoolean("play");
                            }
                            if (o.has("recvpushmedia")) {
                                ParentAuthority authority = new ParentAuthority();
                                authority.type = "recvpushmedia";
                                authority.authorityName = "接收精彩瞬间";
                                authority.hasBeenApprovaled = o.getBoolean("recvpushmedia");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                                right.isMoment = o.getBoolean("recvpushmedia");
                            }
                            if (o.has("remotecontrol")) {
                                ParentAuthority authority = new ParentAuthority();
                                authority.type = "remotecontrol";
                                authority.authorityName = "远程控制";
                                authority.hasBeenApprovaled = o.getBoolean("remotecontrol");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                                right.isControl = o.getBoolean("remotecontrol");
                            }
                        }
                        parentInfo.authorities = authorities;
                        parentInfo.right = right;

                        parentList.add(parentInfo);

                        member.parenet = parentInfo;
                        mParentList.add(member);
                        // The friend section is folded when there are three or more parent rows
                        // and opened otherwise. Because this runs inside the loop, only the count
                        // after the last server entry decides it. Two parents leave it expanded,
                        // three fold it, and request rows added later do not change this.
                        if (sectionedExpandableLayoutHelper.getSection(GROUP_TITLE_FRIEND) != null) {
                            if (mParentList.size() >= 3) {
                                sectionedExpandableLayoutHelper.getSection(GROUP_TITLE_FRIEND).isExpanded = false;
                            } else {
                                sectionedExpandableLayoutHelper.getSection(GROUP_TITLE_FRIEND).isExpanded = true;
                            }
                        }
                    }
                    if (mIsAdmin) {
                        List<AddToyRequest> requests = new ArrayList<>();
                        // Stored join requests for this parent and toy are shown only to an admin,
                        // after the server's members.
                        OpenSqliteHelper.Request.listRequests(requests, MyApp.s_pid, Pref.getCurrentToyidWithPid(MemberManagerActivity.this,MyApp.s_pid));
                        for (int i = 0; i < requests.size(); ++i) {
                            AddToyRequest tmpRequest = requests.get(i);
                            ParentInfo parentInfo = new ParentInfo();
                            member = new MemberInfo();
                            parentInfo.pid = tmpRequest.requestpid;
                            parentInfo.isCurrentManager = false;
                            // A request row is marked by appending the join-request suffix to the
                            // user name, and it keeps the request's msgid for later confirmation.
                            parentInfo.phonenumber = tmpRequest.username + "(申请加入)";
                            parentInfo.relationship = tmpRequest.relation;
                            parentInfo.msgid = tmpRequest.msgid;
                            // requests from parents already bound are dropped
                            boolean bExist = true;
                            // Despite its name, bExist stays true when the requester is not yet a
                            // member. A requester already among the server's parents has the
                            // stored request deleted and removed from the list. --i keeps the loop
                            // from skipping the element that shifts into slot i.
                            for (ParentInfo p : parentList) {
                                if (p.pid == tmpRequest.requestpid) {
                                    bExist = false;
                                    OpenSqliteHelper.Request.deleteItem(tmpRequest.msgid);
                                    requests.remove(i);
                                    --i;
                                    break;
                                }
                            }
                            if (bExist) {
                                parentList.add(parentInfo);
                                member.parenet = parentInfo;
                                mParentList.add(member);
                            }

                        }
                        // When no pending requests remain after duplicates are pruned,
                        // notification id 0 is cancelled and the pending flag for this toy and
                        // parent is cleared.
                        if (requests.size() == 0) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService
                                    (Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(0);
                            Pref.setParentZoneNotify(MemberManagerActivity.this, Pref.getCurrentToyidWithPid(MemberManagerActivity.this, MyApp.s_pid), MyApp.s_pid + "", false);
                        }
                    }

                    // Runs after both server rows and request rows are in place, so the adapter
                    // redraws once per reply.
                    sectionedExpandableLayoutHelper.notifyDataSetChanged();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }

    }


    public void onEventMainThread(ParentGetFriendsListEvent event) {
            // The friend reply carries no tag and is not filtered, so any friend-list reply
            // replaces the rows. The lists are cleared first, so if a JSONException occurs
            // partway, the entries parsed before it remain.
            mFriendsList.clear();
            friendsList.clear();
            JSONArray friendArray;
            try {
                friendArray = new JSONArray(event.mDesc);
                int friendArrayLenght = friendArray.length();
                for (int i = 0; i < friendArrayLenght; i++) {
                    JSONObject friend = friendArray.getJSONObject(i);
                    FriendsInfo friendsInfo = new FriendsInfo();
                    member = new MemberInfo();
                    friendsInfo.friendId = friend.getString("fid");
                    friendsInfo.friendName = friend.getString("name");
                    friendsInfo.friendHeadUrl = friend.getString("picurl");
                    friendsInfo.friendSex = friend.getInt("sex");
                    JSONObject o = friend.getJSONObject("rights");
                    FriendRights rights = new FriendRights();
                    // Each right is true only when its key is present and equals 1. A missing key
                    // reads as 0, which gives false.
                    rights.audio = o.optInt("audio") == 1;
                    rights.file = o.optInt("file") == 1;
                    rights.pushtalk = o.optInt("pushtalk") == 1;
                    rights.video = o.optInt("video") == 1;
                    friendsInfo.friendRights = rights;
                    friendsList.add(friendsInfo);
                    member.friend = friendsInfo;
                    mFriendsList.add(member);
                }
            } catch (JSONException e) {
            }
            // The adapter is refreshed once after parsing, so a cleared list is redrawn too.
            sectionedExpandableLayoutHelper.notifyDataSetChanged();
    }


    private void registerReceiver() {
        // Three actions are listed, and onReceive handles each of them with its own branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("addtoy_request");
        filter.addAction("transfer_admin"); // 转让管理员
        filter.addAction("toyadd_parent");
        registerReceiver(mBroadcastReceiver, filter);

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.p(TAG, "onReceive, " + action);
            // The stored requests are appended to the current rows without clearing, skipping
            // pids already shown. A full parent-list refresh rebuilds the rows with
            // duplicates dropped.
            if (action.equals("addtoy_request")) {
                List<AddToyRequest> requests = new ArrayList<>();
                OpenSqliteHelper.Request.listRequests(requests, MyApp.s_pid, Pref.getCurrentToyidWithPid(MemberManagerActivity.this, MyApp.s_pid));
                for (AddToyRequest r : requests) {
                    boolean shown = false;
                    for (ParentInfo p : parentList) {
                        if (p.pid == r.requestpid) {
                            shown = true;
                            break;
                        }
                    }
                    if (shown) {
                        continue;
                    }
                    ParentInfo parentInfo = new ParentInfo();
                    parentInfo.pid = r.requestpid;
                    parentInfo.isCurrentManager = false;
                    // Unlike rows built in the parent-list handler, these rows show the plain user
                    // name without the join-request suffix.
                    parentInfo.phonenumber = r.username;
                    parentInfo.hasBeenApprovaled = false;
                    parentInfo.relationship = r.relation;
                    parentInfo.msgid = r.msgid;
                    parentList.add(parentInfo);
                    MemberInfo memberInfo = new MemberInfo();
                    memberInfo.parenet = parentInfo;
                    mParentList.add(memberInfo);
                }
                sectionedExpandableLayoutHelper.notifyDataSetChanged();
            } else if (action.equals("transfer_admin")) {
                String toyid = Pref.getCurrentToyidWithPid(MemberManagerActivity.this, MyApp.s_pid);
                MyApp.getTcpService().getParentsList(toyid, parentListTag);
            }
            else if(action.equals("toyadd_parent"))
            {
                String toyid = Pref.getCurrentToyidWithPid(MemberManagerActivity.this, MyApp.s_pid);
                // A parent added to the toy leads to a friend-list refresh, not a parent-list
                // refresh.
                MyApp.getTcpService().getFriendsList(toyid);
            }
        }
    };



    @Override
    public void itemClicked(Object object) {

        Rect frameRect = new Rect();

        mRecyclerView.getGlobalVisibleRect(frameRect);
        Rect rect = new Rect();
        int childNums = mRecyclerView.getChildCount();
        for (int i=0;i<childNums;i++) {
            View v = mRecyclerView.getChildAt(i);
            if(mRecyclerView.getChildLayoutPosition(v) == (Integer)object)
            {
                v.getGlobalVisibleRect(rect);
            }
        }

        Log.e("vvv",
                "rect.top " + rect.top  + "  rect.left " + rect.left + " rect.right " + rect.right + " rect.bottom " + rect.bottom);
        // If no attached child has that position, rect stays empty, and init becomes minus the
        // list's own top. Example: item top 300 and list top 100 give init 200.
        final float init = rect.top - frameRect.top;

        // scroll the clicked item to the top of the list over one second
         anim = ValueAnimator.ofFloat(0,-init);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The offset is init plus a value that runs from 0 to -init, so it goes from init
                // down to 0. With init 200 the item starts 200 px down and ends pinned at the top,
                // at 100 px once the value reaches -100.
                sectionedExpandableLayoutHelper.getLayoutManager().scrollToPositionWithOffset((Integer)object,(int)(init+value));
            }
        });
        anim.start();
        // Any touch during the scroll cancels it. Returning false lets the RecyclerView still
        // handle the touch as usual.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (anim.isRunning())
                {
                    anim.cancel();
                    mRecyclerView.setOnClickListener(null);
                }

                return false;
            }
        });
    }

    public void onEventMainThread(ParentSendTransferAdminEvent event) {
        // mEid 0 means success. The parent list is requested again, and its tagged reply rebuilds
        // the rows and admin state.
        if (event.mEid == 0) {
            String toyid = Pref.getCurrentToyidWithPid(MemberManagerActivity.this, MyApp.s_pid);
            MyApp.getTcpService().getParentsList(toyid, parentListTag);
        } else {
            Utils.showToast(getApplicationContext(), "操作失败");
        }
    }

    public void onEventMainThread(ParentSendUnbindParentToyEvent event) {
        DLog.p(getClass().toString(), "ParentSendUnbindParentToyEvent");
        // On success the removed parent disappears once the refreshed list arrives. On failure
        // only a toast is shown.
        if (event.mEid == 0) {
            String toyid = Pref.getCurrentToyidWithPid(MemberManagerActivity.this, MyApp.s_pid);
            MyApp.getTcpService().getParentsList(toyid, parentListTag);
        } else {
            Utils.showToast(getApplicationContext(), "操作失败");
        }
    }


    public void onEventMainThread(ParentSendConfirmEvent event) {
        DLog.p(getClass().toString(), "ParentSendConfirmEvent");
        // Only mEid -1 shows an error toast. Other nonzero values pass silently.
        if (event.mEid == 0) {
            String toyid = Pref.getCurrentToyidWithPid(MemberManagerActivity.this, MyApp.s_pid);
            MyApp.getTcpService().getParentsList(toyid, parentListTag);
        } else if (event.mEid == -1) {
            Utils.showToast(getApplicationContext(), "操作失败" + event.mEmsg + "eid:" + event.mEid);
        }
        // The stored request whose msgid was carried in mTag is deleted whatever the result, so
        // the request does not come back from the database on the next refresh.
        OpenSqliteHelper.Request.deleteItem(Integer.parseInt(event.mTag));
    }

    @Override
    public void onEventMainThread(ConnectErrorEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(CommuTimeoutEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(CommuNotLoginEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(DisconnectEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }


}
