/*
 * Lets a parent push a lesson download link to the current robot and reports the robot's answer.
 * The subject and grade are picked from bottom-sheet dialogs. The push button runs check(), sends
 * a lesson_push control command with request code 0 and starts a 10 s timer. The robot's
 * ParentRecvControlcmdFeedbackEvent then acts on its eid: it registers the lesson via shareLesson,
 * asks whether to overwrite and resend with request code 1, or shows an outcome dialog. btn_push,
 * robotIsOnline and fragmentIsVisible are shared by the click handler, the event handlers and the
 * timer.
 */
package com.mitenia.parentclient.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.TextbookPushParam;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.ParentShareLessonEvent;
import com.mitenia.tcp.TcpServiceBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送课程
 */

public class TextbookPushUrlFragment extends SubscriberFragment {
    private EditText edt_url;
    private EditText edt_title;
    private Button btn_push;
    private RadioButton rdBtnClose;
    private TextView tv_type_1;
    private ImageView img_question;
    private TextView tv_type_2;
    /**
     * Set in onCreate from the robot model, so it is ready before onCreateView builds the subject
     * picker.
     */
    private String[] mVersionArray;//版本数组
    /**
     * Grade choices, first to sixth grade, for the second picker.
     */
    private String[] mLevelArray = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private final String TAG = TextbookPushUrlFragment.class.getName();
    /**
     * Mirrors the user-visible hint. It starts false, so if the host never calls
     * setUserVisibleHint, both event handlers drop every event.
     */
    private boolean fragmentIsVisible =false;//判断fragment是否可见
    /**
     * Cleared when a push timer starts and set by any lesson_push feedback, whatever its eid; the
     * timer reports a failure only while it is still false.
     */
    private boolean robotIsOnline =false; //用于下载停留10秒后，判断机器人是否在线

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 判断机器人
         * */
        RobotModel robot = RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid));

        // V8 and M1 robots are offered English and Chinese lessons; every other model is offered
        // English only.
        if (robot==RobotModel.V8 ||robot == RobotModel.M1) {
            mVersionArray =new String[]{"小学英语", "小学语文"};
        }else{
            mVersionArray =new String[]{"小学英语"};
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_textbook_push_url, null);

        rdBtnClose = (RadioButton) view.findViewById(R.id.web_close);
        // isOpen() reads this button, so by default the push sends 0 unless the user picks the
        // other option.
        rdBtnClose.setChecked(true);//所有课程默认都是关闭网址的点读模式

        /**
         * 选择类型icon
         * */
        img_question =  (ImageView) view.findViewById(R.id.img_question);
        img_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 popDialog3();
            }
        });

        tv_type_1 =  (TextView) view.findViewById(R.id.tv_type_1);
        tv_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                /**
                 * dialog布局
                 * */
                View mView = LayoutInflater.from(getActivity()).inflate(R.layout.view_textbook_push, null);
                final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                dialog.setContentView(mView);

                ListView lv_textbook_type= (ListView) mView.findViewById(R.id.lv_textbook_type);
                TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
                final TextbookPushUrlAdapter adapter = new TextbookPushUrlAdapter();
                lv_textbook_type.setAdapter(adapter);
                // setData ignores a null or empty array, in which case the list keeps the
                // adapter's initial empty array.
                adapter.setData(mVersionArray);
                /**
                 * 底部
                 * */
                Window window = dialog.getWindow();
                // With bottom gravity, lp.y = 20 lifts the sheet 20 pixels above the bottom edge.
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                        lp.y = 20;
                        window.setAttributes(lp);
                        dialog.show();

                        tv_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        lv_textbook_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only the label text records the choice; check(), the command and
                                // the Chinese or English message later read it back from
                                // tv_type_1.
                                String item = adapter.getItem(position);
                                tv_type_1.setText(item);
                                dialog.dismiss();
                            }
                        });

            }
        });

        tv_type_2 =  (TextView) view.findViewById(R.id.tv_type_2);
        tv_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               /**
                 * dialog布局
                 * */
                View mView = LayoutInflater.from(getActivity()).inflate(R.layout.view_textbook_push, null);
                final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                dialog.setContentView(mView);

                ListView lv_textbook_type= (ListView) mView.findViewById(R.id.lv_textbook_type);
                TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
                final TextbookPushUrlAdapter adapter = new TextbookPushUrlAdapter();
                lv_textbook_type.setAdapter(adapter);
                // This is the same sheet as the subject picker, filled with grades; the choice is
                // read back from tv_type_2.
                adapter.setData(mLevelArray);
                /**
                 * 底部
                 * */
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 20;
                window.setAttributes(lp);
                dialog.show();


                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                lv_textbook_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = adapter.getItem(position);
                        tv_type_2.setText(item);
                        dialog.dismiss();
                    }
                });
            }
        });


        edt_url = (EditText) view.findViewById(R.id.edt_url);
        edt_title = (EditText) view.findViewById(R.id.edt_title);
        btn_push = (Button) view.findViewById(R.id.btn_push);
        btn_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check() also requires the robot to be online. The button stays disabled until a
                // feedback event, the overwrite dialog's cancel or the 10 s timeout re-enables it.
                if (check()){//推送课程
                    btn_push.setEnabled(false);
                    TextbookPushParam mTextbookPushParam =new TextbookPushParam();
                    // The command carries the URL text as typed, while check() and the later
                    // shareLesson call use getEdtUrl(), which strips spaces. The title is not part
                    // of this command and is sent only by shareLesson.
                    mTextbookPushParam.setUrl(edt_url.getText().toString());
                    mTextbookPushParam.setKey1(tv_type_1.getText().toString());
                    mTextbookPushParam.setKey2(tv_type_2.getText().toString());
                    // Request code 0 asks for a normal push; popDialog resends with 1 once the
                    // robot reports that the lesson may be overwritten.
                    mTextbookPushParam.setRequestCode(0);
                    // The feedback handler reacts only to events whose mCmd is lesson_push.
                    sendCmd("lesson_push", new Gson().toJson(mTextbookPushParam), "lesson_push");

                    // 开始计时
                    startPushTimer();

                }

            }
        });
        return view;
    }


    private String getEdtUrl(){
        // Every space character is removed, so a URL typed as spaces alone counts as empty in
        // check().
        return edt_url.getText().toString().replace(" ","");
    }


    private String getEdtTitle(){
        return edt_title.getText().toString();
    }

    private String getTvType1(){
        return tv_type_1.getText().toString();
    }

    private String getTvType2(){
        return tv_type_2.getText().toString();
    }


   /** 检查数据
    * */
    private boolean check() {
        // The checks run in order and stop at the first failure, each with its own toast: online
        // state, URL, title, then both type labels.
        if (! MyApp.s_isCurrentToyOnline){
            Toast.makeText(getActivity(), "机器人离线，推送失败", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(getEdtUrl())){
            Toast.makeText(getActivity(), "请填写下载网址", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(getEdtTitle())){
            Toast.makeText(getActivity(), "请填写标题", Toast.LENGTH_SHORT).show();
            return false;
        }

        // An empty subject or grade label fails with one shared message.
        if (TextUtils.isEmpty(getTvType1()) || TextUtils.isEmpty(getTvType2())){
             Toast.makeText(getActivity(), "请选择类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void onEventMainThread(ParentShareLessonEvent event) {

       /**
        * 同步分享课件状态
        * */
       try {
           // The description is parsed only while the fragment is visible; a malformed description
           // is printed and otherwise ignored.
           if (fragmentIsVisible){
               JSONObject json = new JSONObject(event.mDesc);
              int  mEid = json.optInt("eid");
           }
           } catch (JSONException e) {
               e.printStackTrace();
           }

    }

    private void sendCmd(final String tag, final String cmd, String end) {
          // The toy id is looked up on each call, so commands go to whichever toy is currently
          // selected.
          String toy_id =Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
          TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid,toy_id,tag,cmd,end);
    }

    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {

        if (!fragmentIsVisible){//fragment不可见
            return;
        }

        // Any lesson_push answer, even an error, counts as proof that the robot is online, so the
        // timer's failure dialog is suppressed.
        if (event.mCmd.equals("lesson_push")) {
            robotIsOnline =true;
          // The robot accepted the link. The lesson is registered with values read from the
          // widgets at this moment, so edits made after pressing push are what gets sent.
          if (event.mEid == 0) {//机器人在线 可下载
                btn_push.setEnabled(true);
                MyApp.getTcpService().shareLesson(
                        Pref.getCurrentToyidWithPid(MyApp.s_pid),
                        getEdtUrl(),
                        getEdtTitle(),
                        getTvType1(),
                        getTvType2(),
                        isOpen());
              } else if (event.mEid == 1) {//询问是否覆盖推送
                // The button stays disabled while the overwrite dialog is open; its cancel button
                // re-enables it.
                btn_push.setEnabled(false);
                popDialog(  "如果机器人已下载该课程将会被覆盖，是否推送？" );
              } else if (event.mEid == 2) {//推送内容有误
                btn_push.setEnabled(true);
                popDialogg("推送失败，请检查推送内容是否正确！",2);
              } else if (event.mEid == 3) {//已推送
                btn_push.setEnabled(false);
                // The subject label decides which robot screen the parent is pointed to; any
                // subject other than Chinese points to English.
                if ("小学语文".equals(getTvType1())){
                    popDialogg("已推送，请到机器人学习语文界面查看下载状态",3);
                }else{
                    popDialogg("已推送，请到机器人学习英语界面查看下载状态",3);
                }
              } else if (event.mEid == 4) {//机器人内存空间不足
                // Eids 3 and 4 keep the button disabled, and an eid not listed here leaves the
                // button unchanged.
                btn_push.setEnabled(false);
                popDialogg("机器人内存空间不足，推送失败！",4);
              }
          }
   }

    private int isOpen(){
        // Returns 1 only when the close option exists and is unchecked, and 0 otherwise, including
        // before the view is built.
        if (rdBtnClose!=null){
            if (!rdBtnClose.isChecked()){//未选关闭
                return 1;
            }
        }
        return 0;
    }

    /**
     * A message-only dialog: ok and cancel are hidden, and only type 3 shows a dismiss button.
     * Types 2, 4 and 5 close by touching outside or pressing back.
     */
    private  void  popDialogg(String desc,int type){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_english_lesson, null);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_content);
        content.setText(desc);
        Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btn_def_ok = (Button) dialogView.findViewById(R.id.btn_def_ok);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        btn_ok.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        if (type ==3){//推送url成功
            btn_def_ok.setVisibility(View.VISIBLE);
            btn_def_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    private  void  popDialog(String desc){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_english_lesson, null);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_content);
        content.setText(desc);
        Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(dialogView);
        // Outside touches are disabled so the user must choose: ok resends the push and cancel
        // frees the button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 *推送路径 强制下载  展示方式等
                 * */
                TextbookPushParam mTextbookPushParam =new TextbookPushParam();
                mTextbookPushParam.setUrl(edt_url.getText().toString());
                mTextbookPushParam.setKey1(tv_type_1.getText().toString());
                mTextbookPushParam.setKey2(tv_type_2.getText().toString());
                mTextbookPushParam.setRequestCode(1);//传1，表示需要强制下载
                // The button stays disabled after this resend and no new timer starts, so the next
                // feedback event decides when it is enabled again.
                sendCmd("lesson_push", new Gson().toJson(mTextbookPushParam), "lesson_push");
                dialog.dismiss();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_push.setEnabled(true);
                dialog.dismiss();
            }
        });
    }

    private void popDialog3() {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_english_question, null);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_content);
        SpannableStringBuilder style = new SpannableStringBuilder(content.getText().toString());
        // Colours characters 16 to 19 (end index 20 is exclusive) of the layout's text, which must
        // have at least 20 characters or setSpan throws.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lesson_red)),16,20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(style);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }


    /**
     * An inner class, so getView can use the fragment's activity to inflate rows for both picker
     * dialogs.
     */
    public class TextbookPushUrlAdapter extends BaseAdapter {
        private String[] mList = new String[]{};

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public String getItem(int position) {
            return mList[position];
        }

        public void setData(String[] list) {
            // Null or empty input is ignored and the previous array, initially empty, stays; the
            // given array is kept by reference, not copied.
            if (list != null && list.length > 0) {
                if (mList != null) {
                    mList = null;
                }
                mList = list;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            /**
             * item_textbook_type
             * */
            View mView = LayoutInflater.from(getActivity()).inflate(R.layout.item_textbook_type, null);
            TextView tv_type = (TextView) mView.findViewById(R.id.tv_type);
            tv_type.setText(mList[position]);
            return mView;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            fragmentIsVisible =true;
        }else{
            fragmentIsVisible =false;
        }
    }

    private void startPushTimer(){
        // Cleared here and set by the feedback handler; the delayed run below reads it after 10000
        // ms.
        robotIsOnline =false;
        // 开始计时
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (! robotIsOnline){
                    btn_push.setEnabled(true);
                    // A screen left within the 10 s has no activity left to show the dialog in.
                    if (isAdded()) popDialogg("推送异常，请保持机器人在线",5);
                }
            }
        }, 10000);
    }
}
