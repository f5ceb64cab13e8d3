/*
 * Shows a debug panel whose first three buttons each send one fixed command string over the
 * BluetoothSPP link given to the constructor and echo that string in a toast, while the fourth
 * button is hidden. title and order are parallel arrays, so button n shows title[n-1] and sends
 * order[n-1].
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

@SuppressLint({ "NewApi", "ValidFragment" })
public class FragThridPage extends Fragment implements View.OnClickListener{
    private BluetoothSPP bt;
    private String[] title = new String[]{"话1-1","话1-2","话2-1"};
    // Index i here pairs with title[i]; adding a button needs an entry in both arrays and a case
    // in onClick.
    private String[] order = new String[]{"<spcmd21>","<spcmd22>","<spcmd23>"};

    // With this constructor bt stays null, so button presses send nothing.
    public FragThridPage() {
    }

    public FragThridPage(BluetoothSPP bt) {
        this.bt = bt;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_debug_layout, null);

        // 章节显示
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText("9.1");
        Button btButton1 = (Button) view.findViewById(R.id.button1);
        Button btButton2 = (Button) view.findViewById(R.id.button2);
        Button btButton3 = (Button) view.findViewById(R.id.button3);
        Button btButton4 = (Button) view.findViewById(R.id.button4);


        btButton1.setOnClickListener(this);
        btButton2.setOnClickListener(this);
        btButton3.setOnClickListener(this);
        btButton1.setText(title[0]);
        btButton2.setText(title[1]);
        btButton3.setText(title[2]);
        // Button 4 gets no listener and is hidden, but as INVISIBLE it still takes its layout
        // space.
        btButton4.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                sendCmd(order[0]);
                // The toast appears even when sendCmd returned early because bt is null.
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

    private void sendCmd(String message){
        if (bt == null) {
            return;
        }
        bt.send(message, true);
    }
}
