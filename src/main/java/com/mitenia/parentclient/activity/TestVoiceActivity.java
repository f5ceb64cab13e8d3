/*
 * Test screen that sends typed text to the current toy as a wavtest control command and shows a
 * toast when the send is acknowledged. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, so acknowledgements arrive only while it exists.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.TcpServiceBridge;

import de.greenrobot.event.EventBus;

public class TestVoiceActivity extends Activity implements View.OnClickListener{

    private Button button1;
    private EditText et;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_voice_layout);
        et = findViewById(R.id.content);
        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button1:

                String sendContent = et.getText().toString().trim();
                // The input is trimmed before this check, so whitespace-only text is rejected too.
                if (TextUtils.isEmpty(sendContent)){
                    Utils.showToast(this, "不能为空");
                    return;
                }
                // Typing hello sends "<spcmd-wavtest>|hello"; the tag and pipe come before the
                // user's text.
                sendContent = "<spcmd-wavtest>|" + sendContent;
                Log.e("test", "message  " + sendContent);
                sendCmd(sendContent);
                break;
        }
    }
    private void sendCmd(String cmd){
        // Always sent with the habit_reminding type, whatever the text holds.
        TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid),"habit_reminding",cmd);
    }

    public void onEventMainThread(ParentSendControlcmdEvent event) {
        // Only eid 0 gives feedback; any other value is ignored without a message.
        if (event.mEid == 0) {
            Utils.showToast(this, "发送成功");
        }
    }
}
