/*
 * Remote-control screen for a toy's movement: each tapped button sends one command through the TCP
 * service with module "move" and an action chosen by the button's id. Each command is addressed
 * with the logged-in parent id and the toy id that Pref holds for that parent, both read at the
 * time of the tap.
 */
package com.mitenia.parentclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.Pref;

public class DirectionForM2Activity extends SubscriberActivity implements View.OnClickListener{

    private TextView left;
    private TextView right;
    private TextView top;
    private TextView bottom;
    private TextView fastleft;
    private TextView fastright;
    private TextView fastmove;
    private TextView stop;
    private LinearLayout stopLayout;
    private TextView gocharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction_for_m2);

        left = (TextView) findViewById(R.id.turnleft);
        right = (TextView) findViewById(R.id.turnright);
        top = (TextView) findViewById(R.id.turntop);
        bottom = (TextView) findViewById(R.id.turnbottom);
        fastleft = (TextView) findViewById(R.id.fastleft);
        fastright = (TextView) findViewById(R.id.fastright);
        fastmove = (TextView) findViewById(R.id.fastmove);
        stop = (TextView) findViewById(R.id.stop_tv);
        stopLayout = (LinearLayout) findViewById(R.id.stop);
        gocharge = (TextView) findViewById(R.id.gocharge);

        left.setOnClickListener(this);
        right.setOnClickListener(this);
        top.setOnClickListener(this);
        bottom.setOnClickListener(this);
        fastleft.setOnClickListener(this);
        fastright.setOnClickListener(this);
        fastmove.setOnClickListener(this);
        stop.setOnClickListener(this);
        gocharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Maps each view id to an action string; an id not listed sends nothing.
        switch (v.getId()) {
            case R.id.turnleft :
                sendCmd("move", "left");
                break;
            case R.id.turnright :
                sendCmd("move", "right");
                break;
            case R.id.turntop :
                sendCmd("move", "forward");
                break;
            case R.id.turnbottom :
                sendCmd("move", "backward");
                break;
            case R.id.fastleft :
                sendCmd("move", "fastleft");
                break;
            case R.id.fastright :
                sendCmd("move", "fastright");
                break;
            case R.id.fastmove :
                sendCmd("move", "fastmove");
                break;
            case R.id.stop_tv :
            // Both stop ids send the same stop action.
            case R.id.stop :
                sendCmd("move", "stop");
                break;
            case R.id.gocharge :
                sendCmd("move", "gocharge");
                break;
        }

    }


    /**
     * Reads the parent id and the current toy id on every call, so a change of the current toy
     * applies to the next tap without recreating the screen.
     */
    private void sendCmd(String module, String action) {
        MyApp.getTcpService().sendControlDiPanCmd(
                MyApp.s_pid,
                Pref.getCurrentToyidWithPid(MyApp.s_pid),
                module,
                action
        );
    }
}
