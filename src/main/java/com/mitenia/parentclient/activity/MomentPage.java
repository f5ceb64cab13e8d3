/*
 * Shows one category of saved moment videos from the local database in a grid. The user can play,
 * download, rename, share or delete them, either locally or from the cloud backup. onCreate wires
 * the views, fills the shared list through requestMomentVideoByClassType, and registers a
 * broadcast receiver and a download content observer that onDestroy later unregisters. The list is
 * the same object the adapter reads, so every load or delete changes it in place, notifies the
 * adapter, and finishes the activity once it is empty. A tap plays a downloaded file, starts or
 * restarts a download, or, in multi-select mode, toggles a checkbox whose position is kept in set.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.InterMediaAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Downloader;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.AffirmDialog;
import com.mitenia.parentclient.widget.CancelDialog;
import com.mitenia.parentclient.widget.ViewClick;
import com.mitenia.parentclient.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  精彩视频二级页面
 *
 */
public class MomentPage extends SubscriberActivity implements View.OnClickListener {
    private static final String TAG = "MomentPage";
    private GridView mListView; /* 二级列表 */
    private InterMediaAdapter adapter;
    /**
     * Guards the normal tap path so that a tap arriving while an earlier one is still being
     * handled returns at once; each return inside that path resets it to false.
     */
    protected boolean isInItemClick; /* 防止重复点击 */
    /**
     * Backing list handed to the adapter in onCreate; it must be cleared and refilled rather than
     * reassigned, or the adapter would keep reading the old object.
     */
    private List<InterMedia> list = new ArrayList<InterMedia>();
    private PopupWindow simpleEditMenu;

    /**
     * Category taken from the "class_type" extra and also used as the title; the value "全部" makes
     * loading go through listMedia instead of listMomentMedia, and it stays null when the intent
     * carries no extras.
     */
    String mClassType; /* 类别 */
    private AlertDialog delDialog;

    private TextView mTextView;
    private Button mBtn_open, mBtn_close;
    private ImageView mImageView;
    private RelativeLayout mLayout_left, mLayout_top;
    private TextView mTextViews;
    private RelativeLayout mLayout_right;
    private LinearLayout mLayout_down;
    /**
     * True while every item is selected; decides whether the left select-all button selects or
     * clears everything, and is kept in step by the tap handler.
     */
    private boolean isChecked;
    /**
     * Multi-select mode flag: while true, an item tap toggles its checkbox instead of playing or
     * downloading.
     */
    private boolean mark = false;
    /**
     * Grid positions (not ids) of the selected items; comparing its size with list.size() decides
     * whether the select-all indicator shows as checked.
     */
    private Set<Integer> set = new TreeSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_page);
        mListView = (GridView) findViewById(R.id.moment_list);

        mLayout_top = (RelativeLayout) findViewById(R.id.rl_all_top);
        mBtn_close = (Button) findViewById(R.id.cb_check_close);
        mBtn_open = (Button) findViewById(R.id.cb_check_open);

        mLayout_left = (RelativeLayout) findViewById(R.id.rl_left_all);
        mTextView = (TextView) findViewById(R.id.tv_all_left);
        mTextViews = (TextView) findViewById(R.id.tv_all_lefts);
        mImageView = (ImageView) findViewById(R.id.iv_all_left);

        mLayout_right = (RelativeLayout) findViewById(R.id.rl_right_all);
        mLayout_down = (LinearLayout) findViewById(R.id.rl_down_all);

        mBtn_close.setOnClickListener(this);
        mBtn_open.setOnClickListener(this);
        mLayout_top.setOnClickListener(this);

        mLayout_left.setOnClickListener(this);
        mLayout_right.setOnClickListener(this);

        // The adapter gets the same list instance this activity edits, so a notifyDataSetChanged
        // or notifiyListChanged call has to follow each change to list.
        adapter = new InterMediaAdapter(this, list, this);
        adapter.isMomentInnewpage = true;
        adapter.setMediaMode(InterMediaAdapter.MEDIA_MODE_MOMENT);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // In multi-select mode a tap only updates the item flag, the position set and the
                // select-all indicator. With 5 items, checking the fifth makes set.size() 5, equal
                // to list.size(), so the indicator turns checked and isChecked becomes true;
                // unchecking any item drops the size to 4 and turns it back.
                if (mark) {
                    InterMediaAdapter.ViewHolder viewholder = (InterMediaAdapter.ViewHolder) view.getTag();
                    viewholder.isSelect.toggle();    //反转CheckBox选中状态，toggle()不能保存选项状态，会根据上一个状态改变
                    if (viewholder.isSelect.isChecked()) {
                        list.get(position).setSelect(true);
                        set.add(position);
                    } else {
                        list.get(position).setSelect(false);
                        set.remove(position);
                    }
                    if (set.size() == list.size()) {
                        mTextView.setVisibility(View.GONE);
                        mTextViews.setVisibility(View.VISIBLE);
                        mImageView.setBackgroundResource(R.drawable.icon_flag_checked);
                        isChecked = true;
                    } else if (set.size() < list.size()) {
                        mTextView.setVisibility(View.VISIBLE);
                        mTextViews.setVisibility(View.GONE);
                        mImageView.setBackgroundResource(R.drawable.icon_flag_unchecked);
                        isChecked = false;
                    }
                } else {
                    if (isInItemClick) {
                        return;
                    }
                    isInItemClick = true;
                    InterMedia media = (InterMedia) list.get(position);
                    // Clearing newNotifier in memory and in the database marks the video as seen
                    // before anything else happens, even if the tap then only starts a download.
                    if (media.newNotifier) {
                        media.newNotifier = false;
                        OpenSqliteHelper.Media.updatePlayedStatus(media._id);
                        adapter.notifyDataSetChanged();
                    }

					/* 下载中 */
                    if (DownloadManager.STATUS_RUNNING == Downloader.instance().getDownloadStateById(media.downloadId)) {
                        // Tapping an item whose download is still running only shows this toast;
                        // the guard is reset here because this return skips the reset at the end
                        // of the handler.
                        Utils.showToast(getApplicationContext(), "正在下载请稍候");
                        isInItemClick = false;
                        return;
                    }

                    // An empty filePath means the file was never downloaded. If the user limits
                    // downloads to Wi-Fi and the device is not on Wi-Fi, a confirmation dialog is
                    // shown; otherwise the download starts at once.
                    if (TextUtils.isEmpty(media.filePath)) {
                        if (Pref.getOnlyWifiDownload(MomentPage.this, MyApp.s_pid) && !Utils.isNetworkWifi(MomentPage.this)) {
                            final Dialog builder = new Dialog(MomentPage.this, R.style.dialog);
                            View v = LayoutInflater.from(MomentPage.this).inflate(R.layout.dialog_prompt_layout, null);
                            builder.setContentView(v);

                            v.findViewById(R.id.PromptDaialog_tv_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Shifting right by 20 divides by 2^20, so the download is
                                    // refused unless the reported free space is at least 10 << 20
                                    // = 10,485,760. For example, 8,388,608 gives 8 and is
                                    // rejected. In this branch the dialog stays open after the
                                    // refusal.
                                    if ((Utils.getAvailableExternalMemorySize() >> 20) < 10) {
                                        Utils.showToast(getApplicationContext(), "存储空间不足，请清理后再下载！");
                                        return;
                                    }

                                    if (Utils.downloadEnable(getApplicationContext())) {
                                        // Confirming passes both mobile and Wi-Fi network flags
                                        // for this request, so this one file may download over
                                        // mobile data despite the preference.
                                        media.downloadId = Downloader.instance().downloadFile(media, DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                        Utils.showToast(getApplicationContext(), "开始下载");
                                    } else {
                                        // When downloading is not enabled, Utils is asked to
                                        // enable the download manager instead, and no download id
                                        // is stored on the media.
                                        Utils.enableDownloadManager(getApplicationContext());
                                    }
                                    builder.dismiss();
                                }
                            });
                            v.findViewById(R.id.PromptDaialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.showToast(getApplicationContext(), "取消下载");
                                    builder.dismiss();
                                }
                            });
                            // show() does not block, so the handler goes on to reset isInItemClick
                            // right away; the dialog buttons run later on their own.
                            builder.show();
                        } else {
                            // Same threshold as in the dialog branch: anything below 10 << 20 is
                            // refused, and the guard is reset because this return skips the final
                            // reset.
                            if ((Utils.getAvailableExternalMemorySize() >> 20) < 10) {
                                Utils.showToast(getApplicationContext(), "存储空间不足，请清理后再下载！");
                                isInItemClick = false;
                                return;
                            }

                            // Without the Wi-Fi restriction the one-argument downloadFile is used,
                            // so the choice of network is left to Downloader.
                            if (Utils.downloadEnable(getApplicationContext())) {
                                Utils.showToast(getApplicationContext(), "开始下载");
                                media.downloadId = Downloader.instance().downloadFile(media);
                            } else {
                                Utils.enableDownloadManager(getApplicationContext());
                            }
                        }
                    } else {
                        // A recorded path whose file no longer exists is treated as not
                        // downloaded: a fresh download is started and its id replaces downloadId.
                        if (new File(media.filePath).exists()) {
                            adapter.playMedia(media);
                        } else {
                            //有下载路径且文件不存在，将重新下载
                            Utils.showToast(getApplicationContext(), "该文件不存在，开始下载");
                            media.downloadId = Downloader.instance().downloadFile(media);
                        }
                    }
                    isInItemClick = false;
                }
            }
        });

        // Only when Constants.IS_DEBUG_MODE is set, a long press shows the item's toString in a
        // dialog; returning false leaves the long press unconsumed.
        if (Constants.IS_DEBUG_MODE) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    String mediaInfo = list.get(arg2).toString();
                    (new AlertDialog.Builder(MomentPage.this)).setTitle("")
                            .setMessage(mediaInfo)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                    return false;
                }
            });

        }

        // The category must be read before requestMomentVideoByClassType and setSimpleTitle run,
        // because both use mClassType.
        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            mClassType = bnd.getString("class_type");
            if ("全部".equals(mClassType)) {
                adapter.isMomentInnewpagetotal = true;
            }
        }

        // requestMomentVideoByClassType may call finish() when nothing matches, yet the menu,
        // title and registration below still run because finish() does not end onCreate, which
        // keeps onDestroy's unregister calls paired.
        requestMomentVideoByClassType();
        initSimpleMenu();
        setSimpleTitle(mClassType);
        registerReceiver();
    }

    /**
     * Both broadcasts reload the whole list from the database, so a reload that finds nothing
     * closes the page.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.p(TAG, "onReceive, " + action);
            if (action.equals("recv_moment")) {
                requestMomentVideoByClassType();
            } else if (action.equals("switch_toy")) {
                requestMomentVideoByClassType();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each call pairs with a registration made in registerReceiver during onCreate: one
        // broadcast receiver and one content observer.
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        getContentResolver().unregisterContentObserver(mContentObserver);
    }

    /**
     * Registers for the two broadcast actions and, with notifyForDescendants set to true, for
     * changes at Downloader.DOWNLOAD_URI and every URI below it. That is how MyContentObserver
     * sees per-download URIs ending in an id.
     */
    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("recv_moment");
        iFilter.addAction("switch_toy");
        registerReceiver(mBroadcastReceiver, iFilter);
        getContentResolver().registerContentObserver(Downloader.DOWNLOAD_URI, true, mContentObserver);
    }

    /**
     * The title view comes from the layout; a null category shows as empty text.
     */
    public void setSimpleTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.simple_title_text);
        textView.setText(title);
    }

    /* 根据类别获取精彩视频 */
    public void requestMomentVideoByClassType() {
        // Cleared first so the database helpers append into an empty list, while the adapter keeps
        // the same list object.
        list.clear();

        // "全部" loads through listMedia with the fixed argument 2, and any other category through
        // listMomentMedia filtered by mClassType; both are scoped to the current pid and its
        // current toy id from Pref.
        if ("全部".equals(mClassType)) {
            OpenSqliteHelper.Media.listMedia(list, MyApp.s_pid, Pref.getCurrentToyidWithPid(this, MyApp.s_pid), 2);

        } else {
            OpenSqliteHelper.Media.listMomentMedia(list, MyApp.s_pid, Pref.getCurrentToyidWithPid(this, MyApp.s_pid), mClassType);
        }

        // An empty result closes the page, but notifyDataSetChanged still runs because finish()
        // returns immediately.
        if (list.size() == 0) {
            finish();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a full-screen popup with delete and rename actions for the item at
     * adapter.editSelectedPosition; tapping anywhere on its root dismisses it, and onBackPressed
     * dismisses it first while it is showing.
     */
    public void initSimpleMenu() {
        View root = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.inter_simple_edit_pop_layout, null);

        simpleEditMenu = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        simpleEditMenu.setOutsideTouchable(true);
        // The window was constructed focusable, and this line turns focus back off.
        simpleEditMenu.setFocusable(false);
        simpleEditMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleEditMenu.dismiss();
            }
        });

        /* 删除按钮 */
        View button = root.findViewById(R.id.inter_video_edit_delete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleEditMenu.dismiss();
                // The target is looked up from adapter.editSelectedPosition when the button is
                // pressed, so that index must still point into list.
                final InterMedia media = list.get(adapter.editSelectedPosition);
                new AlertDialog.Builder(MomentPage.this)
                        .setTitle("同时删除云备份或只删除本地？")
                        .setPositiveButton("只删除本地", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Local delete order: cancel the download, delete the database
                                // row, delete the file, then drop the entry from list by _id; the
                                // page closes if that was the last item.
                                Downloader.instance().removeDownload(media);
                                OpenSqliteHelper.Media.deleteItem(media._id);//删除本地数据库
                                Utils.deleteFile(media.filePath);//删除本地文件
                                removeFromList(media);
                                if (list.size() == 0) {
                                    finish();
                                } else
                                    adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("删除云备份", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A zero sid falls back to the id parsed from the URL. Without
                                // network or a positive sid, only removeRemoteInterMedia runs,
                                // which shows its own error toast, and the local copy is kept.
                                long sid = media.sid != 0 ? media.sid : Utils.getSidFromUrl(media.url);
                                if (!Utils.isNetworkAvaible(getApplicationContext()) || sid <= 0) {
                                    removeRemoteInterMedia(media);
                                    return;
                                }
                                // Otherwise the local data is removed first and the server request
                                // is sent afterwards, so the local copy is gone whatever the
                                // server replies.
                                Downloader.instance().removeDownload(media);
                                OpenSqliteHelper.Media.deleteItem(media._id);//删除本地数据库
                                Utils.deleteFile(media.filePath);//删除本地文件
                                removeFromList(media);
                                removeRemoteInterMedia(media);
                                if (list.size() == 0) {
                                    finish();
                                } else
                                    adapter.notifyDataSetChanged();
                            }
                        }).show();
            }
        });
        /* 重命名按钮 */
        button = root.findViewById(R.id.inter_video_edit_rename);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleEditMenu.dismiss();
                final InterMedia media = list.get(adapter.editSelectedPosition);
                final EditText et = new EditText(MomentPage.this);
                final String name = media.name;
                final String classType = media.classType;
                et.setText(name);
                // Puts the cursor after the current name so the user can edit from the end.
                et.setSelection(name.length());
                new AlertDialog.Builder(MomentPage.this).setTitle("重命名文件")
                        .setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String str = et.getText().toString();
                                // An empty name only shows a toast; no length limit applies here,
                                // unlike the rename in showDialog.
                                if (str.equals("")) {
                                    Utils.showToast(MomentPage.this, "内容不能为空");
                                    return;
                                }
                                media.name = str;
                                OpenSqliteHelper.Media.updateMediaName(media._id, media.name);//修改本地数据库
                                adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });

        simpleEditMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Opens the options dialog built by showDialog; the popup from initSimpleMenu is not shown by
     * this call.
     */
    public void showSimpleEditPop() {
        showDialog();
    }

    /**
     * Matches by _id rather than by reference or position, and removes only the first match;
     * nothing changes if no item has that id.
     */
    private void removeFromList(InterMedia media) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)._id == media._id) {
                list.remove(i);
                return;
            }
        }
    }

    /**
     * Asks the server to delete the cloud copy of one item; it never touches the local file,
     * database row or list, and it returns early with a toast when there is no network.
     */
    public void removeRemoteInterMedia(final InterMedia media) {
        if (!Utils.isNetworkAvaible(getApplicationContext())) {
            Utils.showToast(getApplicationContext(),
                    getString(R.string.http_network_disconnect));
            return;
        }

        // Uses the stored sid, or if it is 0 the id parsed from the URL; a result of 0 or less
        // shows an error and sends nothing.
        long sid = media.sid;
        if (sid == 0) {
            sid = Utils.getSidFromUrl(media.url);
        }

        if (sid <= 0) {
            Utils.showToast(getApplicationContext(), "信息错误，删除云备份失败");
            return;
        }

        // sid=xx&skey=xx&toyid=xx&pid=xx
        String param = "skey=" + MyApp.getSkey() + "&sid=" + sid + "&toyid="
                + media.toyid + "&pid=" + media.pid;

        // The request is a GET carrying the media's skey, sid, toyid and pid as query parameters.
        String urlstr = "http://robot.example:8030/yqrobot/file/?" + param;
        MyApp app = (MyApp) getApplication();
        app.httpGetString(urlstr, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    // An "eid" of 0 counts as success; optInt returns 0 for a missing key, so a
                    // reply without "eid" is also treated as success.
                    int result = jobj.optInt("eid");
                    if (result == 0) {
                        Utils.showToast(getApplicationContext(), "成功删除云备份！");
                        // Whatever the result, the page closes if the caller's local deletion has
                        // already emptied the list.
                        if (list.size() == 0) {
                            finish();
                        }
                    } else {
                        Utils.showToast(getApplicationContext(), "删除云备份失败，请重试！");
                        if (list.size() == 0) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON only shows a failure toast and never closes
                    // the page, even when the list is empty.
                    e.printStackTrace();
                    Utils.showToast(getApplicationContext(), "删除云备份失败，请重试！");
                }
            }
        }, 3, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error that has no message but does have a network response is reported as the
                // backup already being deleted; an error with a message, or without any response,
                // is reported as a failure.
                if (volleyError.getMessage() != null || volleyError.networkResponse == null) {
                    Utils.showToast(getApplicationContext(), "删除云备份失败");
                } else {
                    Utils.showToast(getApplicationContext(), "云备份已经被删除");
                }

                if (list.size() == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the edit popup if it is showing, and only otherwise leaves the
        // activity.
        if (simpleEditMenu != null && simpleEditMenu.isShowing()) {
            simpleEditMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a new options dialog on each call with delete, cloud-delete, share and rename
     * actions.
     */
    public void showDialog() {
        delDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
        RelativeLayout rl_backups = (RelativeLayout) view.findViewById(R.id.rl_backups);
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        RelativeLayout rl_rename = (RelativeLayout) view.findViewById(R.id.rl_rename);
        // media and its name are captured here, so every action acts on this item even if
        // editSelectedPosition changes later.
        final InterMedia media = list.get(adapter.editSelectedPosition);
        final String name = media.name;
        // Local delete runs the same four steps as the popup after a second confirmation. The
        // options dialog is dismissed as soon as that confirmation is shown, not after the user
        // answers.
        rl_delete.setOnClickListener(new View.OnClickListener() {//只删除本地
            @Override
            public void onClick(View v) {
                final TextView textView = new TextView(MomentPage.this);
                textView.setText("是否删除所选精彩视频?");
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(18);
                textView.setPadding(15, 30, 15, 0);
                new AlertDialog.Builder(MomentPage.this).setView(textView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Downloader.instance().removeDownload(media);
                                OpenSqliteHelper.Media.deleteItem(media._id);//删除本地数据库
                                Utils.deleteFile(media.filePath);//删除本地文件
                                removeFromList(media);
                                if (list.size() == 0) {
                                    finish();
                                } else
                                    adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                delDialog.dismiss();
            }
        });
        // Cloud-only delete: confirming calls removeRemoteInterMedia alone, so the local file,
        // database row and list entry stay.
        rl_backups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView textView = new TextView(MomentPage.this);
                textView.setText("是否删除该精彩视频的云端备份?");
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(18);
                textView.setPadding(15, 30, 15, 0);
                new AlertDialog.Builder(MomentPage.this).setView(textView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeRemoteInterMedia(media);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                delDialog.dismiss();
            }
        });
        // Share passes the share URL, a title built as classType + "_" + name (classType "A" and
        // name "B" give "A_B"), and the local file path, which is empty for an item never
        // downloaded.
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
                Intent intent = new Intent(MomentPage.this, WXEntryActivity.class);
                intent.putExtra("share_url", media.shareUrl);
                intent.putExtra("share_title", media.classType + "_" + media.name);
                intent.putExtra("media_file_path", media.filePath);
                startActivity(intent);
            }
        });
        rl_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rename through CancelDialog: the ViewClick callback receives the dialog's view
                // and wires its cancel button, edit text and confirm button there.
                final CancelDialog dialog = new CancelDialog(R.layout.dialog_rename_layout);
                dialog.setListener(new ViewClick() {
                    @Override
                    public void setclick(View view) {
                        view.findViewById(R.id.PromptDaialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        final EditText et_rename = (EditText) view.findViewById(R.id.et_rename);
                        et_rename.setText(name);
                        et_rename.setSelection(name.length());
                        view.findViewById(R.id.PromptDaialog_tv_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String str = et_rename.getText().toString();
                                // Accepted names are 1 to 8 characters as counted by
                                // String.length(); a 9-character entry only shows a toast, and the
                                // dialog stays open for another try.
                                if (str.equals("")) {
                                    Utils.showToast(MomentPage.this, "内容不能为空");
                                } else if (str.length() > 8) {
                                    Utils.showToast(MomentPage.this, "输入的字数不能大于"+8);
                                } else {
                                    // The in-memory name changes before the database write, so the
                                    // grid shows the new name whichever toast appears.
                                    media.name = str;
                                    if (OpenSqliteHelper.Media.updateMediaName(media._id, media.name)) {
                                        Utils.showToast(MomentPage.this, "修改成功");
                                    } else {
                                        Utils.showToast(MomentPage.this, "修改失败");
                                    }
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show(getFragmentManager(), "Reservation");

                delDialog.dismiss();
            }
        });
        // The dialog is centered and can be dismissed by back or by touching outside it.
        Window dialogWindow = delDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        delDialog.setCanceledOnTouchOutside(true);
        delDialog.setCancelable(true);
        delDialog.show();
        // The custom view is set after show(), because an AlertDialog installs its own content
        // when it is first shown and would replace a view set earlier.
        delDialog.getWindow().setContentView(view);
    }

    /**
     * Starts the share screen with the same three extras as the share action in showDialog, for
     * the item at adapter.editSelectedPosition.
     */
    public void shareMedia() {
        InterMedia media = list.get(adapter.editSelectedPosition);
        Intent intent = new Intent(MomentPage.this, WXEntryActivity.class);
        intent.putExtra("share_url", media.shareUrl);
        intent.putExtra("share_title", media.classType + "_" + media.name);
        intent.putExtra("media_file_path", media.filePath);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button and the top bar both toggle multi-select mode.
        if (id == R.id.cb_check_close || id == R.id.rl_all_top) {
            // Leaving multi-select mode clears every item's select flag, tells the adapter to hide
            // the checkboxes, shrinks the toggle button and slides the bottom bar down. The bar is
            // hidden only in onAnimationEnd, so it stays visible while it slides.
            if (mark) {
                adapter.isChecked = false;
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);;
                    adapter.notifiyListChanged();
                }
                // Scales from 1.5 to 0 around the button's center over 500 ms; the button's
                // background is swapped only when the animation ends.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(500);
                mBtn_close.startAnimation(scaleAnimation);
                // Absolute offsets: Y goes from 0.1 to 200 pixels while X stays put, moving the
                // bar down out of view.
                TranslateAnimation translateAnimation = new TranslateAnimation(0.1f, 0.1f, 0.1f, 200f);
                translateAnimation.setDuration(500);
                mLayout_down.startAnimation(translateAnimation);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBtn_close.setBackgroundResource(R.drawable.icon_all_close);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLayout_down.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                adapter.notifiyListChanged();
                mark = false;
            } else {
                // Entering multi-select mode resets isChecked, set and the indicator so each
                // session starts with nothing selected. The bar is made visible before sliding up
                // from 200 pixels below.
                adapter.isChecked = true;
                isChecked = false;
                set.clear();
                mTextView.setVisibility(View.VISIBLE);
                mTextViews.setVisibility(View.GONE);
                mImageView.setBackgroundResource(R.drawable.icon_flag_unchecked);
                mLayout_down.setVisibility(View.VISIBLE);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(500);
                mBtn_close.startAnimation(scaleAnimation);
                TranslateAnimation translateAnimation = new TranslateAnimation(0.1f, 0.1f, 200f, 0.1f);
                translateAnimation.setDuration(500);
                mLayout_down.startAnimation(translateAnimation);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBtn_close.setBackgroundResource(R.drawable.icon_all_open);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                adapter.notifiyListChanged();
                mark = true;
            }
        } else if (id == R.id.rl_left_all) {
            // Select-all marks every item and adds each position 0..n-1 to set; for 3 items set
            // becomes {0,1,2}, so its size matches list.size() as the tap handler expects.
            if (!isChecked) {
                mTextView.setVisibility(View.GONE);
                mTextViews.setVisibility(View.VISIBLE);
                mImageView.setBackgroundResource(R.drawable.icon_flag_checked);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(true);
                    set.add(i);
                }
                adapter.notifiyListChanged();
                isChecked = true;
            } else {
                mTextView.setVisibility(View.VISIBLE);
                mTextViews.setVisibility(View.GONE);
                mImageView.setBackgroundResource(R.drawable.icon_flag_unchecked);
                // Clearing removes the same positions 0..n-1 and unmarks every item, returning set
                // to empty for an unchanged list.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                    set.remove(i);
                }
                adapter.notifiyListChanged();
                isChecked = false;
            }

        } else if (id == R.id.rl_right_all) {
            // Counts selected items from the item flags, not from set; with none selected, a toast
            // is shown and no dialog opens.
            int i = 0;
            for (InterMedia media : list) {
                if (media.isSelect()) {
                    ++i;
                }
            }
            if (i == 0) {
                Utils.showToast(getApplication(), "您未选中删除的目标");
                return;
            }
            final AffirmDialog dialog = new AffirmDialog(R.layout.dialog_cancel_layout);
            dialog.setListener(new ViewClick() {
                @Override
                public void setclick(View view) {
                    view.findViewById(R.id.PromptDaialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast(getApplication(), "取消删除");
                            dialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.PromptDaialog_tv_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An explicit Iterator is used because removing from list inside a
                            // for-each loop would throw ConcurrentModificationException. finish()
                            // only schedules closing, so the loop and the reset after it still
                            // run.
                            final Iterator itr = list.iterator();//遍历list，删除选中项
                            while (itr.hasNext()) {
                                InterMedia media = (InterMedia) itr.next();
                                if (media.isSelect()) {
                                    Downloader.instance().removeDownload(media);
                                    OpenSqliteHelper.Media.deleteItem(media._id);//删除本地数据库
                                    Utils.deleteFile(media.filePath);//删除本地文件
                                    itr.remove();
                                    if (list.size() == 0) {
                                        finish();
                                    }
                                }
                            }

                            // The saved positions no longer match the shortened list, so the set
                            // is emptied.
                            set.clear();
                            dialog.dismiss();
                            adapter.notifiyListChanged();
                        }
                    });
                }
            });
            dialog.show(getFragmentManager(), "Reservation");
        }
    }

    private ContentObserver mContentObserver = new MyContentObserver();


    /**
     * Watches the download URIs; the Handler built in the constructor belongs to the thread that
     * creates the activity's fields, so onChange runs where grid views may be touched.
     */
    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(new Handler());
        }

        @SuppressLint("NewApi")
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The last path segment is expected to be a download id, so ".../my_downloads/42"
            // gives 42. The bare "my_downloads" URI and any non-numeric segment are ignored.
            String str = uri.toString();
            String[] ss = str.split("/");
            String last = ss[ss.length - 1];
            if (last.equals("my_downloads"))
                return;

            long downloadId;
            try {
                downloadId = Long.parseLong(last);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            // Looks the download id up in the media table; ids with no matching media are ignored.
            InterMedia media = OpenSqliteHelper.Media.getMediaByDownId(downloadId);
            if (media == null)
                return;

            // A negative _id is logged and skipped.
            if (media._id < 0) {
                Log.e(TAG, "down is not moment video");
                return;
            }

            // The first notification for a media id records it in sMemontDownloadingCacheMap, and
            // later ones refresh its grid cell; items already in the downloaded map are left
            // alone.
            if (Downloader.sMemontDownloadingCacheMap.containsKey(media._id)) {
                refreshItemView(media._id, false);
            } else if (!Downloader.sMemontDownloadedCacheMap.containsKey(media._id)) {
                Downloader.sMemontDownloadingCacheMap.put(media._id, downloadId);
            }
        }

    }

    /**
     * Updates only the on-screen cell whose item _id equals id, without rebuilding the grid. List
     * positions map to child indices by subtracting the first visible position: with positions 6
     * to 9 visible, item 8 is child 2. The loop stops after the matching cell.
     */
    public void refreshItemView(int id, boolean isfinish) {
        int firstVisiablePos = mListView.getFirstVisiblePosition();
        int lastVisiablePos = mListView.getLastVisiblePosition();
        int visiableCount = mListView.getChildCount();
        for (int i = firstVisiablePos; i <= lastVisiablePos; ++i) {
            if (i >= 0 && i < list.size()) {
                int pos = i - firstVisiablePos;
                if (pos >= 0 && pos < visiableCount) {
                    InterMedia media = (InterMedia) list.get(i);
                    int idTemp = media._id;
                    View view = mListView.getChildAt(pos);
                    Object obj = view.getTag();
                    if (obj instanceof InterMediaAdapter.ViewHolder) {
                        InterMediaAdapter.ViewHolder itemViewHolder = (InterMediaAdapter.ViewHolder) obj;
                        if (id == idTemp) {// 当前item
                            // A finished flag sets the success state and returns at once; the
                            // observer always passes false.
                            if (isfinish) {// 下载完成
                                itemViewHolder.setViewDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                                break;
                            }
                            itemViewHolder.setViewDownloadStatus(DownloadManager.STATUS_RUNNING);

                            // Once a total length is cached, progress comes from the partial file:
                            // 2,500,000 bytes of 10,000,000 gives 2,500,000 * 100 / 10,000,000 =
                            // 25, computed in long. Reaching 100 switches the cell to success.
                            long lenth = 0;
                            if (Downloader.sMemontDownloadingLenCacheMap.containsKey(id))
                                lenth = Downloader.sMemontDownloadingLenCacheMap.get(id);
                            if (lenth > 0) {
                                int progress = (int) (new File(media.getFilePath()).length() * 100 / lenth);
                                itemViewHolder.circularProgressbar.setProgress(progress);
                                if (progress == 100) {
                                    itemViewHolder.setViewDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }

                            // Otherwise Downloader reports progress as a ";"-separated string with
                            // exactly three fields. The first is the percent and the third is the
                            // total size, which is cached so later calls take the file-length
                            // path. Any other field count marks the cell as failed, and parse
                            // errors are only logged.
                            String progressTemp;
                            try {
                                progressTemp = Downloader.instance().getDownloadProgressMoment(media);
                                String[] progressAry = progressTemp.split(";");
                                if (progressAry.length == 3) {
                                    int progress = Integer.parseInt(progressAry[0]);
                                    itemViewHolder.circularProgressbar.setProgress(progressAry.length > 0 ? progress : 0);
                                    if (progress == 100) {
                                        itemViewHolder.setViewDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                                        adapter.notifyDataSetChanged();
                                    }
                                    long tempSize = Long.parseLong(progressAry[2]);
                                    if (tempSize > 0) {
                                        Downloader.sMemontDownloadingLenCacheMap.put(id, tempSize);
                                    }
                                } else {
                                    itemViewHolder.setViewDownloadStatus(DownloadManager.STATUS_FAILED);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    } else {
                        // A child without the adapter's ViewHolder tag is only logged, and its
                        // update is skipped.
                        Log.e(TAG, view.getClass().getName());
                    }
                }
            }
        }
    }
}
