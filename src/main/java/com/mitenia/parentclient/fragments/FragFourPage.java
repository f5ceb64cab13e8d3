/*
 * Debug page with three buttons; each sends a fixed command string over the BluetoothSPP link
 * given to the constructor and toasts that string. The fourth button is hidden.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.bluetooth.BluetoothSPP;
import com.mitenia.parentclient.util.Utils;

/**
 * Debug的第四页，发送命令测试
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class FragFourPage extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_debug_layout, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // The page header is a fixed label.
        titleView.setText("9.2");
        Button btn1 = (Button) view.findViewById(R.id.button1);
        Button btn2 = (Button) view.findViewById(R.id.button2);
        Button btn3 = (Button) view.findViewById(R.id.button3);
        // button4 gets no listener and is made invisible, so it never reaches onClick.
        Button btn4 = (Button) view.findViewById(R.id.button4);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn1.setText(title[0]);
        btn2.setText(title[1]);
        btn3.setText(title[2]);
        btn4.setVisibility(View.INVISIBLE);

        return view;
    }

    // The no-argument constructor leaves bt null, so button presses send nothing if the fragment
    // is recreated by the system.
    public FragFourPage() {
    }

    public FragFourPage(BluetoothSPP bt) {
        this.bt = bt;
    }

    private BluetoothSPP bt;

    // title and order are parallel by index: button N shows title[N-1] and sends order[N-1].
    private String[] title = {"话3-1", "话3-2", "话4-1"};
    private String[] order = {"<spcmd24>", "<spcmd25>", "<spcmd26>"};

    @Override
    public void onClick(View v) {
        // The toast shows the command even when sendCmd returns early because bt is null.
        switch (v.getId()) {
            case R.id.button1:
                sendCmd(order[0]);
                Utils.showToast(getActivity().getApplicationContext(), order[0]);
                break;
            case R.id.button2:
                sendCmd(order[1]);
                Utils.showToast(getActivity().getApplicationContext(), order[1]);
                break;
            case R.id.button3:
                sendCmd(order[2]);
                Utils.showToast(getActivity().getApplicationContext(), order[2]);
                break;
        }
    }

    private void sendCmd(String s) {
        // Without a link passed in, presses are ignored silently.
        if (bt == null) {
            return;
        }
        // The command string is sent exactly as stored in order.
        bt.send(s, true);
    }
}
