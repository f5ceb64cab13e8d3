/*
 * A debug screen that sends fixed text commands over a Bluetooth serial link and manages
 * connecting to a device. onCreate wires nine command buttons and a connect button to onClick,
 * sets up a one-page pager, and creates the BluetoothSPP in blueTooth(); onStart then asks the
 * user to enable Bluetooth or starts the service. The string field state drives the connect flow:
 * "connect" opens the device list, "disconnect" tears the link down, and the connection listener
 * switches between the two. Results from the device list (request 384) and the enable prompt
 * (request 385) come back in onActivityResult.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.bluetooth.BluetoothSPP;
import com.mitenia.parentclient.bluetooth.DeviceList;
import com.mitenia.parentclient.fragments.FragFristPage;
import com.mitenia.parentclient.util.Utils;

public class DebugActivity extends FragmentActivity  implements View.OnClickListener{

    /**
     * Created in blueTooth() during onCreate and handed to the first pager page; onStart,
     * onActivityResult, onClick and onDestroy all use it.
     */
    private BluetoothSPP bt;
    private Button connect;
    /**
     * Holds "connect", "disconnect" or "other"; starts as "connect" and is changed by the
     * long-press handler and the connection listener.
     */
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        ViewPager pager = (ViewPager)findViewById(R.id.viewpage);
        connect = (Button) findViewById(R.id.connect);
        connect.setOnClickListener(this);
        // getItem passes bt to the page even though blueTooth() sets it on the next line; this
        // holds because the pager builds its pages when it is laid out, after onCreate returns.
        pager.setAdapter(new myViewPageAdapter(this.getSupportFragmentManager()));

        blueTooth();
        findViewById(R.id.button1).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Long press toggles the device target: from "connect" it sets the target to true
                // and moves to "other", from "other" it sets it to false and moves back to
                // "connect", each time opening the device list with request 384; in "disconnect"
                // it drops the link instead.
                if("connect".equals(state)){
                    state = "other";
                    bt.setDeviceTarget(true);
                    Intent intent = new Intent(getApplicationContext(), com.mitenia.parentclient.bluetooth.DeviceList.class);
                    startActivityForResult(intent, 384);
                }else if("disconnect".equals(state)){
                    // Disconnect is attempted only when the service state equals 3.
                    if (bt.getServiceState() == 3) {
                        bt.disconnect();
                    }
                }else if("other".equals(state)){
                    state = "connect";
                    bt.setDeviceTarget(false);
                    Intent intent = new Intent(getApplicationContext(), com.mitenia.parentclient.bluetooth.DeviceList.class);
                    startActivityForResult(intent, 384);
                }

                // Returning true consumes the long press, so the view does not also run its
                // normal click handling and send "<spcmd0>".
                return true;
            }


        });

    }
    private void blueTooth(){

        bt = new BluetoothSPP(this);
        state = "connect";
        // finish() only schedules the activity to close, so the listeners below are still
        // registered when Bluetooth is unavailable.
        if(!bt.isBluetoothAvailable()) {
            Toast.makeText(getApplicationContext()
                    , "Bluetooth is not available"
                    , Toast.LENGTH_SHORT).show();
            finish();
        }
        bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            public void onDataReceived(byte[] data, String message) {
                // Incoming messages are only logged; the raw bytes are not used.
                Log.e("vvv","message "+message);
            }
        });
        bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            // On connect, the button text and state switch to the disconnect path; on disconnect
            // they switch back, so the next connect click opens the device list again. A failed
            // connection leaves state unchanged.
            public void onDeviceConnected(String name, String address) {
                Utils.showToast(DebugActivity.this, "Status : Connected to "+name);
                connect.setText("disConnect");
                state = "disconnect";
            }

            public void onDeviceDisconnected() {
               Utils.showToast(DebugActivity.this, "Status : Not connect");
                connect.setText("connect");
                state = "connect";
            }

            public void onDeviceConnectionFailed() {
                Utils.showToast(DebugActivity.this, "Status : Connection failed");
            }
        });
    }
    protected void onStart() {
        super.onStart();
        // If Bluetooth is off, the enable prompt runs first and the service is set up later in
        // onActivityResult under request 385; otherwise the service is set up here, and only when
        // it is not already available.
        if (!bt.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 385);
        } else {
            if(!bt.isServiceAvailable()) {
                bt.setupService();
                bt.startService(true);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 384 returns the picked device in data, which is passed to bt.connect; a
        // cancelled pick does nothing.
        if(requestCode == 384) {
            if(resultCode == Activity.RESULT_OK)
                bt.connect(data);
        } else if(requestCode == 385) {
            if(resultCode == Activity.RESULT_OK) {
                bt.setupService();
                bt.startService(true);
            } else {
                Toast.makeText(getApplicationContext()
                        , "Bluetooth was not enabled."
                        , Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        bt.stopService();
    }

    /**
     * Empty or null text shows a prompt instead of sending; non-empty text goes to bt.send with
     * the flag true.
     */
    private void sendCmd(String data){

        if(!TextUtils.isEmpty(data)){

            bt.send(data, true);

        }else{
            Utils.showToast(this, "请输入");
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each command button sends a fixed string and echoes it in a toast; button1's long
            // press is handled separately in onCreate.
            case R.id.button1:
                sendCmd("<spcmd0>");
                Utils.showToast(getApplicationContext(),"<spcmd0>");
                break;
            case R.id.button2:
                sendCmd("<spcmd1>");
                Utils.showToast(getApplicationContext(),"<spcmd1>");
                break;
            case R.id.button3:
                sendCmd("<spcmd2>");
                Utils.showToast(getApplicationContext(),"<spcmd2>");
                break;
            case R.id.button4:

                sendCmd("emotion-得意");
                Utils.showToast(getApplicationContext(),"emotion-得意");
                break;
            case R.id.button5:
                sendCmd("emotion-害羞");
                Utils.showToast(getApplicationContext(),"emotion-害羞");
                break;
            case R.id.button6:
                sendCmd("emotion-弯弯");
                Utils.showToast(getApplicationContext(),"emotion-弯弯");
                break;
            case R.id.button7:
                sendCmd("emotion-思考");
                Utils.showToast(getApplicationContext(),"emotion-思考");
                break;
            case R.id.button8:
                sendCmd("emotion-捂嘴笑");
                Utils.showToast(getApplicationContext(),"emotion-捂嘴笑");
                break;
            case R.id.button9:
                sendCmd("emotion-么么哒");
                Utils.showToast(getApplicationContext(),"emotion-么么哒");
                break;
            case R.id.connect:

                // Unlike the long press, a click here always sets the target to true and leaves
                // state at "connect" until the listener reports a connection; in the "other" state
                // the click does nothing.
                if("connect".equals(state)){
                    bt.setDeviceTarget(true);
                    Intent intent = new Intent(getApplicationContext(), DeviceList.class);
                    startActivityForResult(intent, 384);

                }else if("disconnect".equals(state)){
                    if (bt.getServiceState() == 3) {
                        bt.disconnect();
                    }
                }

                break;

            default:
                break;
        }
    }

    private class myViewPageAdapter extends FragmentPagerAdapter {
        /**
         * One page, so the pager only asks getItem for position 0.
         */
        private static final int NUM = 1;

        public myViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A cached entry is read first, but position 0 always builds a new FragFristPage bound
            // to bt, and that new page replaces the cache entry.
            Fragment f = mFragments.get(position);
            switch (position) {
                case 0:
                    f = new FragFristPage(bt);
                    break;
                default:
                    break;
            }
            // f is null only for a position other than 0 with no cache entry, which cannot be
            // requested while getCount returns 1.
            if (f != null)
                mFragments.append(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return NUM;
        }
    }

    /**
     * Per instance, so the cache is released with this activity and its bt instance.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
}
