/*
 * Lets the user pick a robot name from a four-column grid of preset names and send it to the
 * server. Tapping a cell marks it in the shared list of DIYNameBean flags and in oldPosition,
 * shows the name in the header and reveals the commit bar. Tapping the same cell again clears the
 * selection and restores the current name. Commit checks the selection, admin status and whether
 * the name is already current, then a confirmation dialog sends a JSON record built from the
 * current toy info plus the chosen name over the TCP service. The ParentEditChildEvent reply
 * updates the cached name and closes the screen after a delay; the quit broadcasts also close it.
 */
package com.mitenia.parentclient.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentEditChildEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * toy diy name 玩具命名界面
 */
public class ToyDIYNameActivity extends SubscriberActivity{

    /**
     * Header label showing either the current robot name or the name picked in the grid; its text
     * is what the commit check, the confirm dialog and the success toast use.
     */
    private TextView diyName;
    private RecyclerView rv;
    private MyAdapter adapter;
    /**
     * One bean per entry of diyNames, in the same order, so a grid position indexes both arrays
     * alike.
     */
    private List<DIYNameBean> list;
    private ImageView mDetail, commit;
    private LinearLayout mBtnLl;
    private View mLine;

    /**
     * Grid position of the selected name, or -1 when none is selected; it indexes both list and
     * diyNames.
     */
    private int oldPosition = -1;
    private String[] diyNames;
    private Context mContext;
    /**
     * Set on any grid tap; the commit handler refuses to proceed while it is false.
     */
    private boolean isSelect;
    private String TAG = "ToyDIYNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toy_diy_name_activity);
        StatusBarUtil.darkMode(this, false, getResources().getColor(R.color.tran_white), 0);

        mContext = this;
        initView();
        // Paired with unregisterReceiver in onDestroy.
        registerQuitActivityReceiver();

        rv.addOnItemTouchListener(new OnRecyclerItemClickListener(rv) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                TextView tv = (TextView) vh.itemView.findViewById(R.id.textview);
                CharSequence name = tv.getText();
                //selected name
                isSelect = true;

                // Unmark the previous cell first so at most one bean has isSelect true at any
                // time.
                if (oldPosition != -1){
                    list.get(oldPosition).isSelect = false;
                    adapter.notifyItemChanged(oldPosition);
                }


                // Tapping the already selected cell toggles it off: with oldPosition 2, a second
                // tap on cell 2 resets it to -1, the header returns to the current name in white
                // and the commit bar and divider are hidden.
                if (oldPosition == vh.getLayoutPosition()){
                    oldPosition = -1;

                    setToyName();

                    diyName.setTextColor(Color.parseColor("#ffffff"));
                    mBtnLl.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                }else {
                    // A different cell becomes the selection; its displayed text, already cut
                    // before any "_", goes into the header in the highlight colour.
                    oldPosition = vh.getLayoutPosition();
                    list.get(oldPosition).isSelect = true;
                    adapter.notifyItemChanged(oldPosition);

                    diyName.setText(name);
                    diyName.setTextColor(Color.parseColor("#f0fb92"));
                    mBtnLl.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                }
            }

            // Long presses are detected but do nothing on this screen.
            @Override
            public void onItemLOngClick(RecyclerView.ViewHolder vh) {

            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelect){
                    Utils.showToast(mContext,"您还未选择一个名称");
                    return;
                }

                if (!MyApp.s_isAdmin){
                    Utils.showToast(mContext, "您还不是管理员");
                    return;
                }

                // Compares with the part of the cached name before the first "_", so a stored value
                // such as "name_suffix" matches "name".
                if (TempCache.mToyName != null && TempCache.mToyName.split("_")[0].equals(diyName.getText().toString())){
                    Utils.showToast(mContext, "当前名字已经是" + diyName.getText());
                    return;
                }


                // Only reached when a name is selected, the user is an admin and the name differs
                // from the cached current name.
                showRemindDialog();
            }
        });

        mDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPop(R.drawable.toy_diy_name_detail_content);
            }
        });

    }

    /**
     * Shows the current name from TempCache, keeping only the part before the first "_". When
     * nothing is cached it falls back to a default name chosen by the robot model of the current
     * toy id: one name for M8 and another for every other model.
     */
    private void setToyName() {
        String s = TempCache.mToyName;
        if(s != null && s.length() > 0){
            String[] name = s.split("_");
            diyName.setText(name[0]);
        } else {
            if(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(this, MyApp.s_pid)) == RobotModel.M8){
                diyName.setText("小8");
            } else {
                diyName.setText("小白");
            }
        }
    }

    /**
     * Shows the given drawable in a full-screen, focusable popup centred over the decor view; a
     * background drawable is set so that outside touches can be delivered and the popup dismissed.
     */
    public void showDetailPop(int res){
        View inflate = LayoutInflater.from(this).inflate(R.layout.add_toy_detail, null);
        final ImageView content = (ImageView)inflate.findViewById(R.id.content);
        content.setImageResource(res);

        final PopupWindow mPop = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);//可以使用，默认是不可以点击：false
        mPop.setOutsideTouchable(true); //设置可以点击外部： true
        mPop.setBackgroundDrawable(new BitmapDrawable());//设置背景图片，没有拉伸会出现一个强制关闭边框
        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                Rect frame = new Rect();
                content.getGlobalVisibleRect(frame);
                // A touch outside the image's visible bounds closes the popup; returning false
                // leaves the event unconsumed.
                if (!frame.contains(x,y)){
                    if (mPop.isShowing() ){
                        mPop.dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Asks for confirmation before anything is sent; cancel only dismisses the dialog.
     */
    private void showRemindDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_view, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        String tips = "您确定将机器人的名称更改为" + diyName.getText() + "吗?";

        // The measured phrase has 13 characters, the same count as the text before the name in
        // tips, so the coloured span starts at the first character of the name and covers exactly
        // its length.
        int start = "您是否要将机器人名字更改为".length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#f56a5f"));
        spannableStringBuilder.setSpan(foregroundColorSpan, start, start + diyName.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(spannableStringBuilder);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so with no connection only a toast
                // remains and the user must tap commit again.
                dialog.dismiss();
                //网络监测
                if (!Utils.isNetworkAvaible(mContext)){
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }

                //请求
                try {
                    // Every field except userdef_name is copied from the current toy so the edit
                    // keeps the stored profile; the new name is the full diyNames entry at the
                    // selected position, not the header text, which drops any part after "_".
                    ToyInfo toyInfo = MyApp.curToyinfo();

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("toyId", toyInfo.toyId);
                    jsonObj.put("name", toyInfo.name);
                    jsonObj.put("fullName", toyInfo.fullName);
                    jsonObj.put("birthday", toyInfo.birthday);
                    jsonObj.put("sex", toyInfo.sex);
                    jsonObj.put("relation", toyInfo.relation);
                    jsonObj.put("parentId", MyApp.s_pid);
                    jsonObj.put("id", toyInfo.id);
                    jsonObj.put("userdef_name", diyNames[oldPosition]);

                    // The reply arrives as a ParentEditChildEvent handled by onEventMainThread.
                    MyApp.getTcpService().editChild(jsonObj, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Binds the views, hides the commit bar and divider until a selection exists, shows the
     * current name, and fills list from the toy_diy_name string array so grid positions match
     * diyNames.
     */
    private void initView() {
        //initView
        diyName = (TextView) findViewById(R.id.toy_diy_name);
        rv = (RecyclerView) findViewById(R.id.recyclerview);
        mDetail = (ImageView) findViewById(R.id.toy_diy_name_detail);
        commit = (ImageView) findViewById(R.id.toy_diy_name_commit);
        mBtnLl = (LinearLayout) findViewById(R.id.bottom_btn);
        mLine = findViewById(R.id.line);
        mLine.setVisibility(View.GONE);
        mBtnLl.setVisibility(View.GONE);

        setToyName();

        rv.setLayoutManager(new GridLayoutManager(this, 4));

        adapter = new MyAdapter();
        rv.setAdapter(adapter);

        diyNames = getResources().getStringArray(R.array.toy_diy_name);

        //initData
        list = new ArrayList<>();
        for (int i = 0; i < diyNames.length; i++) {
            DIYNameBean bean = new DIYNameBean();
            bean.name = diyNames[i];
            bean.isSelect = false;

            list.add(bean);
        }

        // Non-admins can still browse the grid; the commit handler blocks them again.
        if (!MyApp.s_isAdmin){
            Utils.showToast(mContext, "非管理员不能操作");
        }
    }

    private void registerQuitActivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit_activity_main");
        filter.addAction("quit_activity_notlogin");
        filter.setPriority(1);
        registerReceiver(mBroadcastReceiverQuitActivity, filter);
    }

    /**
     * Both quit actions simply finish this screen.
     */
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           DLog.p(TAG, "onReceive notifyRefresh");
            ToyDIYNameActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    /**
     * Handles the server's edit result: code 0 means success, 3 means the parent is not the
     * robot's admin, and any other code is a generic failure.
     */
    public void onEventMainThread(ParentEditChildEvent pe){
        if(pe.mEid == 0){
            if (oldPosition != -1) {
                // Stores the full array entry, suffix included, which is why the commit check and
                // setToyName split on "_".
                TempCache.mToyName = diyNames[oldPosition];
            }
            diyName.setTextColor(Color.parseColor("#ffffff"));
            Utils.showToast(getApplicationContext(), "修改成功,您的机器人名字已更改为" + diyName.getText());
        }
        else if(pe.mEid == 3){
            Utils.showToast(getApplicationContext(), "资料提交出错，您不是该机器人的管理员！");
        }
        else {
            Utils.showToast(getApplicationContext(), "资料提交出错！");
        }

        // In every case the screen closes 2200 ms later, leaving time for the toast to be read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToyDIYNameActivity.this.finish();
            }
        },2200);
    }

    /**
     * Display state for one grid cell: the raw name string and whether it is selected.
     */
    public class DIYNameBean {
        public String name;
        public boolean isSelect;
    }

    /**
     * 封装的条目点击事件监听
     */
    public abstract  class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private final RecyclerView recyclerView;
        private final GestureDetectorCompat mGestureDetector;

        /**
         * Taps are routed through a GestureDetectorCompat bound to this RecyclerView so each
         * gesture resolves to the child view under the finger.
         */
        public OnRecyclerItemClickListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            mGestureDetector = new GestureDetectorCompat(
                    recyclerView.getContext(),
                    new ItemTouchHelperGestureListener()
            );
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
        }

        /**
         * Events are fed to the detector here and false is returned, so the RecyclerView keeps
         * scrolling and its children still get touches; onTouchEvent runs only after an intercept,
         * so this is where taps are seen.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        public abstract void onItemClick(RecyclerView.ViewHolder vh);
        public abstract void onItemLOngClick(RecyclerView.ViewHolder vh);

        private class ItemTouchHelperGestureListener
                extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Maps the tap coordinates to a child view; taps in the gaps between cells find no
                // child and are ignored.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);

                    OnRecyclerItemClickListener.this.onItemClick(vh);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                    OnRecyclerItemClickListener.this.onItemLOngClick(vh);
                }
            }
        }
    }

    /**
     * Binds list entries to grid cells by reading the activity's list field, so notifyItemChanged
     * after flipping a bean's isSelect redraws just that cell.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            DIYNameBean bean = list.get(position);

            // Only the text before the first "_" is shown; for example "name_x" is shown as
            // "name".
            String[] s = bean.name.split("_");
            holder.tv.setText(s[0]);

            // Selected cells get the lan background with white text; all others get the white
            // background with dark text.
            if (bean.isSelect) {
                holder.tv.setBackgroundResource(R.drawable.toy_diy_name_rv_item_lan);
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.tv.setBackgroundResource(R.drawable.toy_diy_name_rv_item_white);
                holder.tv.setTextColor(Color.parseColor("#155281"));
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with rv as the parent but not attached, so the item layout's own params are
            // applied.
            return new MyViewHolder(LayoutInflater.from(ToyDIYNameActivity.this).inflate(R.layout.toy_diy_name_recycle_item, rv, false));
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            View view;
            TextView tv;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                tv = (TextView) view.findViewById(R.id.textview);
            }
        }

    }
}
