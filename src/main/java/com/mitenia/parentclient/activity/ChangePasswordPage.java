/*
 * Lets the parent set a new password. The commit button checks the two entries, hashes the new
 * password with Utils.stringToMD5 and sends it through TcpServiceBridge. The reply arrives as a
 * ParentChangePasswordEvent. On success, the hash kept in mPwd is saved to preferences and the
 * page closes, so mPwd links the two steps.
 */
package com.mitenia.parentclient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentChangePasswordEvent;
import com.mitenia.tcp.TcpServiceBridge;

public class ChangePasswordPage extends SubscriberActivity {


    private EditText edt_old_pwd;
    private EditText edt_new_pwd;
    private EditText edt_again_pwd;
    private Button btn_commit;
    private Toast toast;
    String mPwd;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.changepassword_page);

        edt_new_pwd = (EditText) findViewById(R.id.new_psd_edit);
        edt_again_pwd = (EditText) findViewById(R.id.again_psd_edit);
        btn_commit = (Button) findViewById(R.id.btn_commit_psd);
        btn_commit.setOnClickListener(onCommitListener);
    }

    View.OnClickListener onCommitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String apwd = edt_again_pwd.getText().toString();
            String npwd = edt_new_pwd.getText().toString();

            // Cancels the previous toast so that quick repeated taps replace the message instead
            // of queueing it.
            if(toast != null){
                toast.cancel();
            }

            // The checks run in the order empty, mismatch, length, and only the first failure is
            // reported. Lengths of 6 to 12 characters inclusive pass; for example 5 or 13
            // characters fail.
            if(TextUtils.isEmpty(npwd) || TextUtils.isEmpty(apwd)){
                toast = Toast.makeText(ChangePasswordPage.this, "密码不能为空!", Toast.LENGTH_SHORT);
                toast.show();
            }
            else if(!TextUtils.equals(npwd, apwd)){
                toast = Toast.makeText(ChangePasswordPage.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT);
                toast.show();
            }
            else if( npwd.length() < 6 || npwd.length() > 12 ){
                toast = Toast.makeText(ChangePasswordPage.this, "密码不能小于6位或者大于12位", Toast.LENGTH_SHORT);
                toast.show();
            }
            else{
                mPwd = Utils.stringToMD5(apwd);
                TcpServiceBridge.instance().changePassword(mPwd);
            }

        }
    };

    public void onEventMainThread(ParentChangePasswordEvent event) {
        // mEid 0 means success. Any other value is reported as a failure, and the stored password
        // is left unchanged.
        if (event.mEid == 0) {
            toast = Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT);
            toast.show();
            Pref.setCurrentUserPassword(this , mPwd);
            finish();
        } else {
            toast = Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
