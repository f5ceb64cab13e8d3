/*
 * Builds the screen-time page in code and reacts to TCP events delivered on the main thread.
 * mRefresh runs AntiDataRunnable.INSTANCE every minute while the activity is started, and each
 * anti_data reply fills the usage, limit and rest fields. A switch tap changes the current toy's
 * anti_addition in memory, saves the whole child record and switches the mode. A failed save rolls
 * both the toy and the switch back and drops any pending callback.
 */
package com.mitenia.parentclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DateUtils;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.MultipleCheckButton;
import com.mitenia.parentclient.widget.SleepCheckButton;
import com.mitenia.tcp.ParentCheckToyEvent;
import com.mitenia.tcp.ParentEditChildEvent;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.TcpServiceBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anti-addiction / screen time of the current robot (home grid 防沉迷). Shows today's use from the
 * robot's anti_data reply, lets the parent send the robot to rest and turn anti-addiction on or off.
 * Turning it on saves the child (editChild), re-checks the toy, and then runs parentCheckToyCallBack.
 * The layout is built in code.
 */
public class ScreenTimeActivity extends SubscriberActivity implements View.OnClickListener {

    private static final String TAG = "ScreenTimeActivity";
    private static final String MODE_ANTI_ADDITION = "anti_addition";
    private static final String MODE_NORMAL = "normal";
    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    private static final long REFRESH_DELAY = 60 * 1000;

    public interface ParentCheckToyCallBack {
        void success();
    }

    /** Run once after the next successful toy check (armed by RestTimeClickListener). */
    public ParentCheckToyCallBack parentCheckToyCallBack;
    /** Anti-addiction on/off panel, shown while the mode is anti_addition. */
    public View mScreen_OpenOrClose;
    /** Rest button; its scroll parent is scrolled down to reveal the panel. */
    public View mScreenBtn;

    /**
     * Mirrors the switch state, and is what a failed save rolls back from.
     */
    private String mCurrentMode = MODE_NORMAL;
    /**
     * Name of the setting passed to the last editChlidren call; only "anti_addition" is rolled
     * back on failure.
     */
    private String mEditTag = "";
    private CheckBox mAntiSwitch;
    private TextView mTodayTime, mEnableText, mUsageLimit, mRestRecord, mCoolDownText;
    private ImageView mDetailIcon;
    private final Handler mHandler = new Handler();

    /**
     * Reposts itself every REFRESH_DELAY while the activity is started; onStart posts it at once,
     * onStop removes it, and changeCoolDown reschedules it 3 s out.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            AntiDataRunnable.INSTANCE.run();
            mHandler.postDelayed(this, REFRESH_DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
        // Falls back to normal mode when no toy is current; an anti_addition of 1 means on.
        setCurrentMode(MyApp.curToyinfo() != null && MyApp.curToyinfo().anti_addition == 1
                ? MODE_ANTI_ADDITION : MODE_NORMAL);
    }

    private View buildContent() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("防沉迷");
        title.setTextSize(20);
        // A width of 0 with weight 1 lets the title take all the space the icon leaves.
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDetailIcon = new ImageView(this);
        mDetailIcon.setImageResource(R.drawable.main_screen_time);
        mDetailIcon.setOnClickListener(this);
        // The icon is pad*2 on each side, so 64 px at density 2.0.
        titleRow.addView(mDetailIcon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        root.addView(titleRow);

        mTodayTime = addText(root);
        mEnableText = addText(root);
        mUsageLimit = addText(root);
        mRestRecord = addText(root);
        mCoolDownText = addText(root);

        TextView cartoonTitle = addText(root);
        cartoonTitle.setText("动画片时长");
        cartoonTitle.setOnClickListener(CartoonTimeClickListener.INSTANCE);
        SleepCheckButton cartoonTime = new SleepCheckButton(this);
        cartoonTime.setOnSelectChangeListener(CartoonTimeSelectListener.INSTANCE);
        root.addView(cartoonTime);

        TextView remoteTitle = addText(root);
        remoteTitle.setText("远程动画片时长");
        remoteTitle.setOnClickListener(RemoteCartoonTimeClickListener.INSTANCE);
        MultipleCheckButton remoteTime = new MultipleCheckButton(this);
        remoteTime.setOnSelectChangeListener(RemoteCartoonTimeSelectListener.INSTANCE);
        root.addView(remoteTime);

        Button eyecare = new Button(this);
        eyecare.setText("护眼提示");
        // The tags let onClick tell the eyecare and rest buttons apart, since only the icon is
        // kept in a field.
        eyecare.setTag("eyecare");
        eyecare.setOnClickListener(this);
        root.addView(eyecare);

        Button rest = new Button(this);
        rest.setText("休息一下");
        rest.setTag("rest");
        rest.setOnClickListener(this);
        root.addView(rest);
        mScreenBtn = rest;

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        TextView panelLabel = new TextView(this);
        panelLabel.setText("防沉迷开关");
        panel.addView(panelLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mAntiSwitch = new CheckBox(this);
        panel.addView(mAntiSwitch);
        mAntiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setCurrentMode calls setChecked, which also reaches this listener without a
                // press; the isPressed check lets only user taps save, so a mode refresh never
                // sends a save.
                if (!buttonView.isPressed() || MyApp.curToyinfo() == null) {
                    return;
                }
                // The toy is changed in memory before the save reply comes;
                // onEventMainThread(ParentEditChildEvent) undoes it if the save fails.
                MyApp.curToyinfo().anti_addition = isChecked ? 1 : 0;
                editChlidren(MyApp.curToyinfo(), "anti_addition");
                setCurrentMode(isChecked ? MODE_ANTI_ADDITION : MODE_NORMAL);
            }
        });
        root.addView(panel);
        mScreen_OpenOrClose = panel;
        return scroll;
    }

    private TextView addText(LinearLayout root) {
        TextView tv = new TextView(this);
        // This padding is in raw pixels, not dp.
        tv.setPadding(0, 8, 0, 8);
        root.addView(tv);
        return tv;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHandler.post(mRefresh);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the repeating refresh so it does not run while the activity is not visible.
        mHandler.removeCallbacks(mRefresh);
    }

    @Override
    public void onClick(View v) {
        if (v == mDetailIcon) {
            showDetailPop();
        } else if ("eyecare".equals(v.getTag())) {
            new AlertDialog.Builder(this)
                    .setMessage("连续使用机器人后，请让孩子休息眼睛。")
                    .setPositiveButton("知道了", new EyecareDialogClickListener())
                    .show();
        } else if ("rest".equals(v.getTag())) {
            showRestDialog();
        }
    }

    private void showRestDialog() {
        Dialog dialog = new Dialog(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView tip = new TextView(this);
        tip.setText("让机器人现在休息吗？");
        content.addView(tip);
        Button ok = new Button(this);
        ok.setText("休息");
        ok.setOnClickListener(new RestTimeClickListener(this, dialog));
        content.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new CloseDialogClickListener(dialog));
        content.addView(cancel);
        dialog.setContentView(content);
        dialog.show();
    }

    private void showDetailPop() {
        ImageView content = new ImageView(this);
        content.setImageResource(R.drawable.main_screen_time);
        LinearLayout holder = new LinearLayout(this);
        holder.setGravity(Gravity.CENTER);
        holder.addView(content);
        // A full-screen popup with the image centred; DetailPopTouchListener sees touches before
        // the popup handles them.
        PopupWindow popup = new PopupWindow(holder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        popup.setTouchInterceptor(new DetailPopTouchListener(content, popup));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(mDetailIcon, Gravity.CENTER, 0, 0);
    }

    /** Starts the rest (cool-down) period on screen and refreshes the robot data shortly after. */
    public void changeCoolDown() {
        mCoolDownText.setText("休息中，开始于 " + DateUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"));
        // Removing before reposting keeps a single pending refresh; the next one runs 3 s later
        // instead of at the minute mark, then the one-minute cycle resumes.
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, 3000);
    }

    public void sendCmd(String cmd, String arg, String tag) {
        // Targets the current robot of the parent id held in MyApp.s_pid.
        TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid), cmd, arg, tag);
    }

    /** Saves the child settings; tag names the setting that changed (reverted if the save fails). */
    public void editChlidren(ToyInfo toyInfo, String tag) {
        // Stored before sending so the reply handler knows what to roll back.
        mEditTag = tag;
        try {
            JSONObject jsonEdit = new JSONObject();
            jsonEdit.put("toyId", toyInfo.toyId);
            jsonEdit.put("name", toyInfo.name);
            jsonEdit.put("birthday", toyInfo.birthday);
            jsonEdit.put("sex", toyInfo.sex);
            jsonEdit.put("relation", toyInfo.relation);
            jsonEdit.put("parentId", MyApp.s_pid);
            jsonEdit.put("id", toyInfo.id);
            jsonEdit.put("anti_addition", toyInfo.anti_addition);
            // The whole child record is sent, not only the changed field, so name, birthday and
            // the other values go out as currently held in toyInfo.
            MyApp.getTcpService().editChild(jsonEdit, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCurrentMode(String mode) {
        mCurrentMode = mode;
        boolean anti = MODE_ANTI_ADDITION.equals(mode);
        // This setChecked runs the switch listener, which ignores it because the switch is not
        // pressed.
        mAntiSwitch.setChecked(anti);
        mScreen_OpenOrClose.setVisibility(anti ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(ParentEditChildEvent event) {
        // An eid of 0 means saved: the toy is re-checked under this activity's TAG, and that reply
        // runs the pending callback.
        if (event.mEid == 0) {
            MyApp.getTcpService().checkToy(Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG);
            return;
        }
        // An eid of 3 gets its own message, and any other nonzero code gets a generic one.
        CToast.showCustomToast(this, event.mEid == 3 ? "您不是管理员，无法修改" : "设置失败");
        // A failed save drops the pending callback, so a later check cannot fire it.
        parentCheckToyCallBack = null;
        if ("anti_addition".equals(mEditTag) && MyApp.curToyinfo() != null) {
            // Inverts the mode the user just picked: switching on set mCurrentMode to
            // anti_addition, so a failure writes 0 and setCurrentMode shows normal again.
            MyApp.curToyinfo().anti_addition = MODE_ANTI_ADDITION.equals(mCurrentMode) ? 0 : 1;
            setCurrentMode(MyApp.curToyinfo().anti_addition == 1 ? MODE_ANTI_ADDITION : MODE_NORMAL);
        }
    }

    public void onEventMainThread(ParentCheckToyEvent event) {
        // Handles only successful replies to this activity's own checkToy, which is tagged with
        // TAG.
        if (!TAG.equals(event.mTag) || event.mEid != 0) {
            return;
        }
        if (parentCheckToyCallBack != null) {
            // Cleared before success() so the callback runs once, even if success() arms a new one
            // or starts another check.
            ParentCheckToyCallBack callBack = parentCheckToyCallBack;
            parentCheckToyCallBack = null;
            callBack.success();
        }
    }

    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {
        if ("action_anti_addiction".equals(event.mCmd)) {
            // Reply to the action_anti_addiction command; an eid of 0 gets the success toast.
            CToast.showCustomToast(this, event.mEid == 0 ? "机器人已开始休息" : "发送失败");
            return;
        }
        if (!"anti_data".equals(event.mCmd)) {
            return;
        }
        try {
            // mEmsg carries the anti_data JSON; nested objects are read with optString and parsed
            // again, and "{}" is used when a key is absent.
            JSONObject json = new JSONObject(event.mEmsg);
            long total = json.optLong("total");
            mTodayTime.setText("今日使用时长：" + DateUtils.getMillOrMsorSecOrHour(total));
            JSONObject ata = new JSONObject(json.optString("anti_addiction_time", "{}"));
            boolean enable = ata.optBoolean("enable");
            mEnableText.setText(getString(R.string.anit_activity_enable, enable ? "开" : "关"));
            long usageLimit = ata.optLong("usageLimit");
            // These fields change only for positive values, so a zero or missing value keeps the
            // previous text.
            if (usageLimit > 0) {
                mUsageLimit.setText(getString(R.string.anit_activity_antiRestRecord, DateUtils.getMillOrMsorSecOrHour(usageLimit)));
            }
            JSONObject rest = new JSONObject(json.optString("anti_addiction_rest_record", "{}"));
            long startTime = rest.optLong("startTime");
            if (startTime > 0) {
                mRestRecord.setText(getString(R.string.anit_activity_startTime, DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")));
            }
            long restTotal = rest.optLong("totalTime");
            if (restTotal > 0) {
                // restTotal is formatted as a duration with the same helper used for total and
                // usageLimit.
                mCoolDownText.setText(getString(R.string.anit_activity_totalTime, DateUtils.getMillOrMsorSecOrHour(restTotal)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
