/*
 * Debug page whose three buttons each send a fixed command string over a BluetoothSPP link and
 * show that string in a toast; the fourth button in the layout is hidden and has no listener.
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

@SuppressLint({"NewApi", "ValidFragment"})
public class FragSecondPage extends Fragment implements View.OnClickListener {
    private BluetoothSPP bt;
    // Parallel to order: title[i] labels button i+1, whose press sends order[i]; changing one
    // array without the other mismatches label and command.
    private String title[] = new String[]{"话3-1", "话3-2", "话4-1"};
    private String order[] = new String[]{"<spcmd15>", "<spcmd16>", "<spcmd17>"};

    public FragSecondPage() {
    }

    // The link must be supplied here; the no-argument constructor leaves bt null and button
    // presses then send nothing.
    public FragSecondPage(BluetoothSPP bt) {
        this.bt = bt;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_debug_layout, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        Button b1 = (Button) view.findViewById(R.id.button1);
        Button b2 = (Button) view.findViewById(R.id.button2);
        Button b3 = (Button) view.findViewById(R.id.button3);
        Button b4 = (Button) view.findViewById(R.id.button4);
        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        b3.setOnClickListener(this);
        b1.setText(this.title[0]);
        b2.setText(this.title[1]);
        b3.setText(this.title[2]);
        // Only three commands exist, so the fourth button is hidden but still keeps its space in
        // the layout.
        b4.setVisibility(View.INVISIBLE);
        title.setText("8.31");
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each press shows the toast even when no link was supplied and nothing is sent.
        switch (view.getId()) {
            case R.id.button1:
                sendCmd(this.order[0]);
                Utils.showToast(getActivity().getApplicationContext(), this.order[0]);
                break;
            case R.id.button2:
                sendCmd(this.order[1]);
                Utils.showToast(getActivity().getApplicationContext(), this.order[1]);
                break;
            case R.id.button3:
                sendCmd(this.order[2]);
                Utils.showToast(getActivity().getApplicationContext(), this.order[2]);
                break;
        }
    }

    // Drops the command when no link is set, so the click handler needs no null check of its own.
    private void sendCmd(String cmd) {
        if (bt == null) {
            return;
        }
        bt.send(cmd, true);
    }
}
