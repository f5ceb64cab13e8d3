/*
 * Shows the family members bound to the user's current toy and lets the admin transfer admin
 * rights or unbind a member. onStart asks the TCP service for the member list with parentListTag,
 * and the matching ParentGetParentsListEvent rebuilds parentList, decides mIsAdmin and appends
 * pending join requests read from the local SQLite store. Long-clicks or adapter callbacks record
 * mSelectedItemPosition and open the shared popup menu, whose actions send TCP requests. Each
 * successful result event triggers a fresh list request. Broadcasts received between onStart and
 * onStop either add new join requests or force a refresh.
 */
package com.mitenia.parentclient.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.ParentExpandAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.AddToyRequest;
import com.mitenia.parentclient.entry.ParentAuthority;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.AdapterCallback;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentSendConfirmEvent;
import com.mitenia.tcp.ParentSendPermissionEvent;
import com.mitenia.tcp.ParentSendTransferAdminEvent;
import com.mitenia.tcp.ParentSendUnbindParentToyEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentZonePage extends SubscriberActivity implements AdapterView.OnItemLongClickListener {

    private static final String TAG = "ParentZonePage";

    /**
     * Holds this activity so anonymous listeners and dialogs can use it as their Context; it is
     * set at the start of onCreate and is null before then.
     */
    private ParentZonePage ctx;

    private ExpandableListView mListView = null;
    private ParentExpandAdapter mAdapter = null;
    private List<ParentInfo> parentList = new ArrayList<ParentInfo>();
    /**
     * Sent with every list request from this screen; list responses carrying any other tag are
     * ignored, so requests made elsewhere for the same event do not rewrite this list.
     */
    private String parentListTag = TAG;
    /**
     * Single popup shared by both selection paths; its actions read mSelectedItemPosition, which
     * must be set before the popup is shown.
     */
    PopupWindow popMenu;

    /**
     * Recomputed on every successful list response and false until the first one arrives, so
     * admin-only actions are refused until then.
     */
    boolean mIsAdmin;
    /**
     * Index into parentList of the member targeted by the popup actions; nothing adjusts it if the
     * list is rebuilt while the popup or confirmation dialog is open.
     */
    int mSelectedItemPosition;

    //声明广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.p(TAG, "onReceive, " + action);

            // For the admin only, appends locally stored join requests whose pids are not already
            // listed to the current list, without clearing it. A later list refresh rebuilds the
            // list and drops requests already present as members.
            if (action.equals("addtoy_request")) {
                // Non-admins ignore join-request broadcasts, matching the list handler, which also
                // adds requests only for the admin.
                if (!mIsAdmin) return;
                List<AddToyRequest> list = new ArrayList<AddToyRequest>();
                // Fills list with the stored requests addressed to this user for the current toy.
                OpenSqliteHelper.Request.listRequests(list, MyApp.s_pid, Pref.getCurrentToyidWithPid(ctx, MyApp.s_pid));
                for (AddToyRequest request : list) {
                    // Skips pids already shown, so a repeated broadcast does not add the same
                    // requester twice.
                    if (containsPid(request.requestpid)) continue;
                    ParentInfo parentInfo = new ParentInfo();
                    parentInfo.pid = request.requestpid;
                    parentInfo.isCurrentManager =false;
                    parentInfo.phonenumber = request.username;
                    parentInfo.hasBeenApprovaled = false;
                    parentInfo.relationship = request.relation;
                    parentInfo.msgid = request.msgid;
                    parentList.add(parentInfo);
                }
                mAdapter.notifyDataSetChanged();
            }
            else if(action.equals("transfer_admin")){
                // Current toy id; refreshing after an admin transfer re-evaluates mIsAdmin and
                // which rights are shown.
                String currempty = Pref.getCurrentToyidWithPid(ctx, MyApp.s_pid) ;

                MyApp.getTcpService().getParentsList(currempty, parentListTag);
            }
        }
    };

    /**
     * Returns true on the first entry whose pid equals the given one, and false when parentList is
     * empty or has no match.
     */
    private boolean containsPid(long pid) {
        for (ParentInfo currInfo : parentList) {
            if (currInfo.pid == pid) return true;
        }
        return false;
    }

    //注册方法
    private void registerReceiver(){
        // onReceive tests these same two action strings; an action added only here would be
        // received and ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addtoy_request");
        intentFilter.addAction("transfer_admin");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this;

        setContentView(R.layout.parentzone);

        // Must run before the adapter callback below can fire, since that callback shows popMenu.
        initPopMenu();

        mListView = (ExpandableListView)findViewById(R.id.parentzone_expandlistview);
        // Removes the default expand/collapse arrow from group rows.
        mListView.setGroupIndicator(null);

        // The adapter is given parentList itself, so later clear or add calls on parentList
        // followed by notifyDataSetChanged update the view without passing a new list.
        mAdapter = new ParentExpandAdapter(getApplicationContext(), parentList);
        mAdapter.setAdapterCallback(new AdapterCallback() {
            @Override
            public void callBack(int position,int type) {
                // Only callback type 1 opens the menu, and the user's own entry (pid equal to
                // MyApp.s_pid) is skipped, so the menu never targets the user themselves.
                if(type==1){
                    if (parentList.get(position).pid==MyApp.s_pid)return;
                    mSelectedItemPosition = position;
                    popMenu.showAtLocation(ParentZonePage.this.getWindow().getDecorView(),
                            Gravity.BOTTOM, 0, 0);
                }
            }
        });
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(this);

        setSimpleTitle("家庭成员");

    }
    public  void initParentInfo(){
    }


    @Override
    protected void onStart() {
        super.onStart();


        // With no current toy id nothing is requested and the list keeps its previous content; the
        // receiver is still registered, so the unregister in onStop stays paired.
        String currentToyid = Pref.getCurrentToyidWithPid(this, MyApp.s_pid);
        if (currentToyid == null) {
            Toast.makeText(this, "尚未绑定机器人 ,请添加至少一个机器人", Toast.LENGTH_SHORT).show();
        }
        else {
            MyApp.getTcpService().getParentsList(currentToyid, parentListTag);
        }

        //register broadcast for update infomation
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The unregister here pairs with the registration made in each onStart, so the receiver is
     * live only while the activity is visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        //unregister broadcast
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void callBack() {
    }
    public  void initPopMenu(){
        View popMenuView = LayoutInflater.from(this).inflate(R.layout.parentzone_popmenu_layout, null);
        TextView transfer_authority_view = (TextView)popMenuView.findViewById(R.id.parentzone_popmenu_tranfer_authority);
        TextView dismiss_relationship_view = (TextView)popMenuView.findViewById(R.id.parentzone_popmenu_dismiss_relationship);
        // The popup covers the whole window; the listener on popMenuView further down closes it
        // when the area around the two items is tapped.
        popMenu = new PopupWindow(popMenuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popMenu.setOutsideTouchable(true);
        popMenu.setFocusable(true);
        popMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background lets the popup close on outside touches and the back key on older
        // Android versions.
        popMenu.setBackgroundDrawable(new BitmapDrawable());
         /* 转让管理员权限 */
        transfer_authority_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The admin check runs at click time against the latest list response, not when
                // the menu was opened.
                if (mIsAdmin) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
                    final TextView textView=new TextView(ctx);
                    textView.setText("该操作不可恢复！是否确定转让？");
                    textView. setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setPadding(15,30,15,0);
                    builder.setView(textView);
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Sends the toy id and the selected member's pid; the
                            // ParentSendTransferAdminEvent handler reloads the list on success.
                            MyApp.getTcpService().sendTransferAdminEvent(
                                    Pref.getCurrentToyidWithPid(ctx, MyApp.s_pid),
                                    parentList.get(mSelectedItemPosition).pid);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog=builder.create();
                    dialog.show();
                }
                else {
                    Toast.makeText(ParentZonePage.this, R.string.you_are_not_admin, Toast.LENGTH_SHORT).show();
                }

                // The popup closes in both branches; the confirmation dialog, if shown, stays open
                // on its own.
                popMenu.dismiss();
            }
        });

        /* 解绑家长权限 */
        dismiss_relationship_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsAdmin) {

                    // Unlike the transfer, unbinding is sent at once with no confirmation dialog;
                    // the result arrives as ParentSendUnbindParentToyEvent.
                    MyApp.getTcpService().sendUnbindParentToyEvent(
                            Pref.getCurrentToyidWithPid(ctx, MyApp.s_pid),
                            parentList.get(mSelectedItemPosition).pid);


                }
                else {
                    Toast.makeText(ParentZonePage.this, R.string.you_are_not_admin, Toast.LENGTH_SHORT).show();
                }

                popMenu.dismiss();
            }
        });

        // Taps on the menu background close the popup; the two items have their own listeners,
        // which close it themselves.
        popMenuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popMenu.dismiss();
            }

        });

    }
    /**
     * Needs simple_title_text in the layout set in onCreate, otherwise findViewById returns null
     * and setText throws.
     */
    public void setSimpleTitle(String title) {
        TextView txt = (TextView) findViewById(R.id.simple_title_text);
        txt.setText(title);
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Converts the flat list position into a packed position and keeps its group, so
        // long-pressing a member's permission row targets that member. Example: with group 0
        // expanded showing 2 children, flat position 2 is a child of group 0 and gives group 0,
        // while flat position 3 is the header of group 1.
        int group = ExpandableListView.getPackedPositionGroup(mListView.getExpandableListPosition(i));
        // Returning true consumes the long press even when the user's own entry is ignored.
        if( parentList.get(group).pid==MyApp.s_pid)return true;
        mSelectedItemPosition = group;
        popMenu.showAtLocation(ParentZonePage.this.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        return true;
    }

    public void onEventMainThread(ParentGetParentsListEvent e) {
        // Empty descriptions and responses for other tags are dropped without any message.
        if (!TextUtils.isEmpty(e.mDesc) && parentListTag.equals(e.mTag)) {
            try {
                //如果不是一个数组，则表示出错了
                JSONObject em = new JSONObject(e.mDesc);
                int eid = em.getInt("eid");
                Toast.makeText(getApplicationContext(), "获取家长列表失败", Toast.LENGTH_SHORT).show();
            } catch (JSONException e1) {
                // Snapshot of the current list and admin flag, restored if the array turns out
                // malformed partway through.
                List<ParentInfo> oldList = new ArrayList<ParentInfo>(parentList);
                boolean oldAdmin = mIsAdmin;
                parentList.clear();
                mIsAdmin = false;

                try {
                    JSONArray array = new JSONArray(e.mDesc);
                    int n = array.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject item = array.getJSONObject(i);

                        ParentInfo parentInfo = new ParentInfo();
                        parentInfo.pid=item.getInt("pid");
                        parentInfo.isCurrentManager = item.getBoolean("admin");
                        // Admin status depends only on position: the user counts as admin when the
                        // first element carries their own pid, and the admin field read above
                        // plays no part in it.
                        if (i==0 && parentInfo.pid == MyApp.s_pid )
                            mIsAdmin = true;
                        parentInfo.phonenumber = item.getString("loginname");
                        parentInfo.relationship = item.getString("relation");
                        // Members from the server get msgid 0, while pending requests appended
                        // below get their stored message id.
                        parentInfo.msgid = 0;
                        parentInfo.iconUrl = item.getString("picurl");
                        JSONObject jsonRights = item.getJSONObject("rights");
                        List<ParentAuthority> authorities = new ArrayList<ParentAuthority>();
                        /** 非管理员不显示权限列表 */
                        if ( mIsAdmin || parentInfo.pid == MyApp.s_pid ) {
                            ParentAuthority authority;
                            // Each right key present adds one authority, in the fixed order chat,
                            // play, recvpushmedia, remotecontrol; missing keys are skipped, so the
                            // same authority can sit at different indices for different members.
                            if (jsonRights.has("chat")) {
                                authority = new ParentAuthority();
                                authority.type = "chat";
                                authority.authorityName = "聊天";
                                authority.hasBeenApprovaled = jsonRights.getBoolean("chat");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                            }
                            if (jsonRights.has("play")) {
                                authority = new ParentAuthority();
                                authority.type = "play";
                                authority.authorityName = "点播";
                                authority.hasBeenApprovaled = jsonRights.getBoolean("play");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                            }
                            if (jsonRights.has("recvpushmedia")) {
                                authority = new ParentAuthority();
                                authority.type = "recvpushmedia";
                                authority.authorityName = "接收精彩瞬间";
                                authority.hasBeenApprovaled = jsonRights.getBoolean("recvpushmedia");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                            }
                            if (jsonRights.has("remotecontrol")) {
                                authority = new ParentAuthority();
                                authority.type = "remotecontrol";
                                authority.authorityName = "远程控制";
                                authority.hasBeenApprovaled = jsonRights.getBoolean("remotecontrol");
                                authority.isPendingApproval = false;
                                authorities.add(authority);
                            }
                        }
                        parentInfo.authorities = authorities;

                        parentList.add(parentInfo);
                    }

                    // Pending join requests are shown only to the admin and are appended after the
                    // members, with "(申请加入)" added to the name.
                    if (mIsAdmin) {
                        List<AddToyRequest> list = new ArrayList<AddToyRequest>();
                        OpenSqliteHelper.Request.listRequests(list, MyApp.s_pid, Pref.getCurrentToyidWithPid(this, MyApp.s_pid));
                        for (AddToyRequest request : list) {
                            ParentInfo parentInfo = new ParentInfo();
                            parentInfo.pid = request.requestpid;
                            parentInfo.isCurrentManager =false;
                            parentInfo.phonenumber = request.username +"(申请加入)";
                            parentInfo.relationship = request.relation;
                            parentInfo.msgid = request.msgid;
                            boolean bAdd = true;
                            // A stored request whose pid is already a member is deleted from the
                            // database instead of being shown, so each refresh removes requests
                            // that have already been handled.
                            for (ParentInfo currInfo : parentList) {
                                if (currInfo.pid == request.requestpid) {
                                    OpenSqliteHelper.Request.deleteItem(request.msgid);
                                    bAdd = false;
                                    break;
                                }
                            }
                            if (bAdd) {
                                parentList.add(parentInfo);
                            }
                        }

                        // This counts the stored requests read before that cleanup. Example: with
                        // 2 stored requests whose pids are both members, both are deleted here but
                        // the size is 2, so the notification stays until the next refresh reads 0.
                        if (list.size() == 0) { 
                            //clear notification and flag
                            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                            // Cancels the notification with id 0 and clears the pending flag kept
                            // for this toy and user.
                            manager.cancel(0);
                            Pref.setParentZoneNotify(this, Pref.getCurrentToyidWithPid(this, MyApp.s_pid), "" + MyApp.s_pid, false);
                        }
                    }

                    // The adapter learns the admin state before redrawing, so it can show or hide
                    // admin controls for the new list.
                    mAdapter.setUserManager(mIsAdmin);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    // Restores the snapshot, so a parse failure leaves the previous list and admin
                    // state on screen instead of a partial list.
                    parentList.clear();
                    parentList.addAll(oldList);
                    mIsAdmin = oldAdmin;
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "获取家长列表失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void onEventMainThread(ParentSendTransferAdminEvent event) {
        // mEid 0 means success; reloading the list lets mIsAdmin and the admin marks follow the
        // transfer.
        if (event.mEid == 0) {
            MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(this, MyApp.s_pid), parentListTag);
        } else {
            Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(ParentSendUnbindParentToyEvent event) {
        DLog.p(getClass().toString(), "ParentSendUnbindParentToyEvent");

        if (event.mEid == 0) {
            MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(this, MyApp.s_pid), parentListTag);
        } else {
            Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
        }

    }

    public void onEventMainThread(ParentSendConfirmEvent event) {

        DLog.p(getClass().toString(), "ParentSendConfirmEvent");

        if (event.mEid == 0) {
            // mTag carries the handled request's msgid as a decimal string; its row is removed
            // from the local store before the list is reloaded.
            OpenSqliteHelper.Request.deleteItem(Integer.parseInt(event.mTag));
            MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(this, MyApp.s_pid), parentListTag);
        } else {
            Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(ParentSendPermissionEvent event) {

        DLog.p(getClass().toString(), "ParentSendPermissionEvent,tag="+event.mTag);

        if (event.mEid == 0) {
            // mTag has the form "groupIndex,authorityIndex"; for "2,1" the second authority of the
            // third entry is flipped locally, mirroring the change the server accepted without
            // reloading the list.
            String[] re = event.mTag.split(",");
            List<ParentAuthority> authroities = parentList.get(Integer.parseInt(re[0])).authorities;
            if (authroities != null) {
                ParentAuthority authority = authroities.get(Integer.parseInt(re[1]));
                authority.hasBeenApprovaled = !authority.hasBeenApprovaled;
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
            // The view is redrawn from unchanged data, so the row shows the state it had before
            // the request.
            mAdapter.notifyDataSetChanged();
        }

    }

}
