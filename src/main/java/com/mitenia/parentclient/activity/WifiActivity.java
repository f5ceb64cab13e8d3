/*
 * Sends the Wi-Fi name and password typed by the user to a robot. The phone joins the robot's own
 * hotspot, opens a TCP socket to it, writes the credentials as JSON and then rejoins the network
 * it was on. The click handler, the WifiReceiver callbacks and the Handler messages hand control
 * to one another. mProgress records the stage (0 idle, 1 scanning for the hotspot, 2 joining it, 3
 * sending), so scan results and the retry timer act only in their own stage. Every delay and retry
 * is posted to the one Handler, so onStop can cancel all pending steps at once, and the socket
 * thread reports back by posting to it too.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.wifi.ApMgr;
import com.mitenia.parentclient.wifi.WifiMgr;
import com.mitenia.parentclient.wifi.WifiReceiver;
import com.mitenia.tcp.CommuTimeoutEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiActivity extends SubscriberActivity {

    /**
     * Message codes for handler: each case below is one step of the flow, and removeMessages uses
     * the same codes to cancel a pending step.
     */
    private static final int APSERVER_COMMU_END_MSG = 1;
    private static final int DISMISS_DIALOG_MSG = 3;
    private static final int DELAY_CONNECT_SOCKET_MSG = 4;
    private static final int WIFI_SCAN_MSG = 5;
    private static final int RETRY_SEARCH_AP = 6;

    /**
     * SSID of the robot's hotspot: scan results must match it exactly, while onWifiConnected only
     * needs the reported SSID to contain it.
     */
    private static final String TARGET_SSID = "yqstoryrobot";
    private static final String TARGET_PWD = "12345678";

    /**
     * Wait in milliseconds between joining the hotspot and the first socket attempt.
     */
    private static final long DELAY_CONNECT_SOCKET_TIME = 2000;

    /**
     * SSID the phone was on when the screen opened, with quotes stripped; it is rejoined after
     * sending, and the click handler refuses to start if it is already the hotspot.
     */
    private String mOriSsid;
    /**
     * Counts WIFI_SCAN_MSG ticks within one search; reset in showScanLoading.
     */
    private int mCheckApCount;
    /**
     * Stage of the flow: 0 idle, 1 scanning, 2 joining the hotspot, 3 sending credentials.
     */
    private int mProgress;
    private TextView mTVConfirm; //布局中添加，WiFi匹配失败之后被提示
    private LinearLayout mLoadingLayout;
    private TextView mTVLoadingText;
    private LinearLayout mImgTextLayout; //WiFi匹配失败，添加这个布局的根布局
    private ImageView mIVDialogLoading;

    private Dialog mDialog;

    private WifiMgr mWifiMgr;
    private EditText mETSsid;
    private EditText mTVPassword;   //wifi密码框
    private CheckBox mCBTogglePassw; //是否显示wifi密码

    private TextView mTitle;
    private TextView mTVConnectWifi;

    /**
     * Socket thread of the latest send attempt; replaced on each DELAY_CONNECT_SOCKET_MSG.
     */
    private Thread mCommuThread;

    /**
     * Stops wifiReceiver from being registered twice or unregistered when it is not registered,
     * since both calls can be reached more than once in one flow.
     */
    private boolean mIsRegisted;


    /**
     * Created during field initialisation on the main thread, so every step below runs there and
     * may touch views and the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by the socket thread after the credentials were written and the read
                // returned, even with no bytes. It cancels the repeating send and scan ticks and
                // drops the receiver, so rejoining the old network triggers no flow step.
                case APSERVER_COMMU_END_MSG:
                    Toast.makeText(WifiActivity.this, "WIFI名称及密码已发送到机器人", Toast.LENGTH_LONG).show();

                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();

                    handler.removeMessages(DELAY_CONNECT_SOCKET_MSG);
                    handler.removeMessages(WIFI_SCAN_MSG);

                    unregisterWifiReceiver();

                    //重新连上原来的wifi
                    if (mOriSsid != null){
                        try {
                            // Passes an empty password; the user is never asked for the original
                            // network's password here.
                            mWifiMgr.connectWifi(mOriSsid,"",mWifiMgr.getScanResults());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    //删除 yqstoryrobot 热点的配置
                    mWifiMgr.clearWifiConfig(TARGET_SSID);
                    mProgress = 0;
                    break;

                case DISMISS_DIALOG_MSG:
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    break;

                // Posted 2 s after joining the hotspot, then re-posts itself every 4 s until
                // APSERVER_COMMU_END_MSG removes it. A socket attempt that throws posts nothing,
                // so the send is repeated.
                case DELAY_CONNECT_SOCKET_MSG:
                    Log.d("wifisocket","连接 yqstoryrobot 热点");
                    if (mETSsid == null || mTVPassword == null)
                        break;
                    if (TextUtils.isEmpty(mETSsid.getText())
                            || TextUtils.isEmpty(mTVPassword.getText())){
                        Toast.makeText(WifiActivity.this, R.string.name_and_pwd_cannot_empty, Toast.LENGTH_SHORT).show();
                        // Returning here skips the re-post below, so the repeating send stops
                        // while either field is empty.
                        return;
                    }
                    String sendMsg = formatSendMsg(mETSsid.getText().toString().trim(),mTVPassword.getText().toString().trim());
                    WifiActivity.this.connectApServer(sendMsg);
                    handler.sendEmptyMessageDelayed(DELAY_CONNECT_SOCKET_MSG, 4000);
                    mProgress = 3;
                    break;

                case WIFI_SCAN_MSG:
                    // Trace: showScanLoading sets the count to 0 and scans, and each scan without
                    // the hotspot posts this tick 1 s later. Counts 1 and 2 rescan and count 3
                    // gives up, so there are three scans in all, and the reset to stage 0 stops
                    // later results from posting ticks.
                    mCheckApCount++;
                    if(mCheckApCount<3){
                        mWifiMgr.startScan();
                    }
                    else if(mCheckApCount==3){
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(WifiActivity.this, R.string.connect_failed_and_retry, Toast.LENGTH_LONG).show();
                        mProgress = 0;
                    }
                    break;

                case RETRY_SEARCH_AP:
                    // Posted 8 s after the connecting dialog appears; it retries the join once,
                    // and only if the send step has not yet moved mProgress to 3.
                    if(mProgress == 2){
                        Log.d("wifisocket","RETRY_SEARCH_AP");
                        try {
                            mWifiMgr.connectWifi(TARGET_SSID,TARGET_PWD,mWifiMgr.getScanResults());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }

        }
    };

    /**
     * Only scan results and connection events drive the flow; the enable, disable and disconnect
     * callbacks are left empty.
     */
    WifiReceiver wifiReceiver = new WifiReceiver() {

        @Override
        public void onScanResultsAvailable(List<ScanResult> datas) {
            // Acts only while searching (stage 1). If the latest results contain the hotspot, its
            // stale config is cleared and a fresh join started; otherwise the next scan tick is
            // scheduled 1 s later.
            if(isOpenCorrectHot() && mProgress==1){
                try {
                    mWifiMgr.clearWifiConfig(TARGET_SSID);
                    mWifiMgr.connectWifi(TARGET_SSID,TARGET_PWD,mWifiMgr.getScanResults());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                showConnectLoading();
                mProgress = 2;
            }
            else if (mProgress == 1) {
                handler.sendEmptyMessageDelayed(WIFI_SCAN_MSG, 1000);
            }
        }

        @Override
        public void onWifiEnabled() {
        }

        @Override
        public void onWifiDisabled() {
        }

        @Override
        public void onWifiDisconnected() {
        }

        @Override
        public void onWifiConnected(String ssid) {
            // Any connection ends the scan ticking, even one to another network.
            handler.removeMessages(WIFI_SCAN_MSG);
            // Uses contains, so a quoted form of the SSID also matches. The hasMessages check
            // keeps repeated connected broadcasts from stacking a second delayed send.
            if(ssid.contains(TARGET_SSID)){
                // 连上热点后延时建立socket连接
                if (!handler.hasMessages(DELAY_CONNECT_SOCKET_MSG))
                    handler.sendEmptyMessageDelayed(DELAY_CONNECT_SOCKET_MSG, DELAY_CONNECT_SOCKET_TIME);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        mTVConnectWifi = findViewById(R.id.connectwifi);
        mETSsid = findViewById(R.id.ssid);
        mTVPassword = findViewById(R.id.wifi_password);
        mTitle = findViewById(R.id.chat_toy_name);
        mTitle.setText("联网配置");

        mWifiMgr = new WifiMgr(this);
        // Removes any saved entry for the hotspot so the flow starts without one.
        mWifiMgr.clearWifiConfig(TARGET_SSID);//先删除原有目标wifi

        mCBTogglePassw = findViewById(R.id.pwd_toogle);

        initDialog();

        // Prefills the SSID box with the current network; for example, a reported "Home" in quotes
        // becomes Home.
        if (mWifiMgr.isWifiEnabled()) {
            String fh = String.valueOf('"');
            mOriSsid = mWifiMgr.getCurrentWifiInfo().getSSID();
            // 去掉SSID两侧的引号
            if (mOriSsid!=null && mOriSsid.startsWith(fh) && mOriSsid.endsWith(fh)) {
                mOriSsid = mOriSsid.substring(1, mOriSsid.lastIndexOf(fh));
            }
            mETSsid.setText(mOriSsid);
        }

        mTVConnectWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //如果当前是连接着 yqstoryrobot 热点的
                if (TARGET_SSID.equals(mOriSsid)) {
                    // Refuses to start while on the hotspot, because mOriSsid, the network to
                    // return to, would then be the hotspot itself.
                    Toast.makeText(WifiActivity.this, getString(R.string.please_ignore_this_ap,TARGET_SSID), Toast.LENGTH_SHORT).show();
                    return;
                }


                if (TextUtils.isEmpty(mETSsid.getText()) || TextUtils.isEmpty(mTVPassword.getText())){
                    Toast.makeText(WifiActivity.this, R.string.name_and_pwd_cannot_empty, Toast.LENGTH_SHORT).show();
                    return;
                }


                //若没有打开 则先打开wifi
                if (!mWifiMgr.isWifiEnabled()){
                    // Only turns Wi-Fi on; nothing waits for it, so the user must click again once
                    // it is up.
                    mWifiMgr.openWifi();
                    return;
                }
                try {
                    // Uses the cached scan results. A visible hotspot skips scanning and goes
                    // straight to stage 2; otherwise the prompt dialog lets the user start a
                    // search.
                    if(isOpenCorrectHot()){// 搜索到yqstoryrobot热点 wifi热点
                        mWifiMgr.clearWifiConfig(TARGET_SSID);

                        // Registered before connectWifi so the connected broadcast that schedules
                        // the send is received.
                        registerWifiReceiver();
                        mProgress = 2;
                        mWifiMgr.connectWifi(TARGET_SSID, TARGET_PWD, mWifiMgr.getScanResults());
                        showConnectLoading();
                    }
                    else{
                        showDefaultDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Switches the box between masked and visible text and puts the cursor back at the end of
        // the trimmed text.
        mCBTogglePassw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTVPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mTVPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                String string = mTVPassword.getText().toString().trim();
                if (!string.isEmpty()) {
                    mTVPassword.setSelection(string.length());
                }
            }
        });
    }

    /**
     * One dialog instance is reused by every show method, which toggles its sections instead of
     * inflating new views.
     */
    private void initDialog() {
        mDialog = new Dialog(this, R.style.dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.fragment_wifi_dialog, null);
        mTVConfirm = inflate.findViewById(R.id.confirm);
        mLoadingLayout = inflate.findViewById(R.id.loading_layout);
        mTVLoadingText = inflate.findViewById(R.id.loading_text);
        mImgTextLayout = inflate.findViewById(R.id.top_img_text_layout);
        mIVDialogLoading = inflate.findViewById(R.id.loading_bg);

        mDialog.setContentView(inflate);
    }

    //连接状态的加载中动画
    private void showConnectLoading(){
        // Stage-2 dialog; it also schedules the single RETRY_SEARCH_AP retry 8 s later. The
        // loading image's background must be an AnimationDrawable, or the cast throws.
        Log.d("wifisocket","showConnectLoading");
        if (mDialog.isShowing())
            mDialog.dismiss();
        mTVConfirm.setVisibility(View.GONE);
        mImgTextLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mTVLoadingText.setText(R.string.wifi_ap_connent);
        mTVLoadingText.setVisibility(View.VISIBLE);
        ((AnimationDrawable)mIVDialogLoading.getBackground()).start();
        mDialog.show();
        handler.sendEmptyMessageDelayed(RETRY_SEARCH_AP,8000);
    }

    //扫描状态的加载中动画
    private void showScanLoading(){
        // Starts a search. It resets the tick count and registers the receiver before startScan so
        // the results broadcast is caught, and stage 1 lets onScanResultsAvailable act on those
        // results.
        Log.d("wifisocket","showScanLoading");
        mCheckApCount = 0;
        registerWifiReceiver();
        mProgress = 1;
        mWifiMgr.startScan();
        if (mDialog.isShowing())
            mDialog.dismiss();
        mTVConfirm.setVisibility(View.GONE);
        mImgTextLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mTVLoadingText.setText(R.string.wifi_ap_search);
        mTVLoadingText.setVisibility(View.VISIBLE);
        ((AnimationDrawable)mIVDialogLoading.getBackground()).start();
        mDialog.show();
    }

    private void showDefaultDialog() {
        // Shown when the hotspot is not in the scan results; its confirm button starts the search.
        Log.d("wifisocket","showDefaultDialog");
        if (mDialog.isShowing())
            mDialog.dismiss();
        mTVConfirm.setVisibility(View.VISIBLE);
        mImgTextLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mTVConfirm.setOnClickListener(v ->{
            showScanLoading();
        });
        mDialog.show();
    }

    private void showConnectSuccess(){
        Log.d("wifisocket","showConnectSuccess");
        if (mDialog.isShowing())
            mDialog.dismiss();
        mTVConfirm.setVisibility(View.VISIBLE);
        mImgTextLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mTVConfirm.setOnClickListener(v ->{
            mDialog.dismiss();
        });
        mDialog.show();
    }

    /**
     * Checks only the last scan results held by WifiMgr, with an exact SSID match; it does not
     * start a scan.
     */
    public boolean isOpenCorrectHot(){
        List<ScanResult> scanResults = mWifiMgr.getScanResults();
        for(int i=0;i<scanResults.size();i++){
            if(scanResults.get(i).SSID.equals(TARGET_SSID)){
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the payload: for example, name Home and password abc give
     * {"name":"Home","password":"abc"}. It returns null only if JSONObject throws.
     */
    private String formatSendMsg(String ssid,String pwd) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name",ssid);
            jsonObj.put("password",pwd);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private ScanResult checkDefaultWifi(){
        if (mWifiMgr.isWifiEnabled()){
            List<ScanResult> scanResults = mWifiMgr.getScanResults();
            for (ScanResult scanResult : scanResults){
                if (scanResult.SSID.equals(TARGET_SSID)){
                    return scanResult;
                }
            }
        }
        return null;
    }

    /**
     * Listens for Wi-Fi state, scan, network and supplicant changes; the flag makes repeat calls
     * from the click and search paths harmless.
     */
    private void registerWifiReceiver(){
        if (mIsRegisted)
            return;
        mIsRegisted = true;

        // 注册wifi回调
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Clearing the flag lets a later search register again.
     */
    private void unregisterWifiReceiver(){
        if ( wifiReceiver != null && mIsRegisted) {
            unregisterReceiver(wifiReceiver);
            mIsRegisted = false;
        }
    }

    /**
     * Opens a socket to the hotspot's local address from ApMgr on port 8888 and writes the
     * message. Any earlier thread is interrupted and its reference replaced, since
     * DELAY_CONNECT_SOCKET_MSG calls this every 4 s.
     */
    public void connectApServer(String sendMessage) {
        String ip = ApMgr.getHotspotLocalIpAddress(this);

        if (mCommuThread != null)
            mCommuThread.interrupt();
        mCommuThread = new Thread() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    Log.d("wifisocket","开始连接socket, ip" + ip);
                    socket = new Socket(ip, 8888);
                    // Reads wait at most 4 s. A timeout throws and skips the end message, which
                    // leaves the 4 s repeat to try again.
                    socket.setSoTimeout(4000);
                    Log.d("wifisocket","建立连接");
                    InputStream is = socket.getInputStream();
                    OutputStream os = socket.getOutputStream();

                    byte[] bytes = sendMessage.getBytes();
                    os.write(bytes);
                    Log.d("wifisocket","socket 发送消息成功");

                    //将服务器传回的信号接收打印
                    byte[] recvBytes = new byte[32];
                    // A single read of at most 32 bytes; it returns -1 if the robot closes the
                    // socket without replying.
                    int size = is.read(recvBytes);
                    //无效数据过滤
                    if (size > 0) {
                        recvBytes = Arrays.copyOf(recvBytes, size);
                        Log.d("wifisocket", "recv: " + new String(recvBytes));
                    }
                    // Posted whether or not bytes came back; handleMessage does not read the
                    // boolean in obj.
                    handler.obtainMessage(APSERVER_COMMU_END_MSG, size > 0).sendToTarget();

                    is.close();
                    os.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Log.d("wifisocket","断开连接");
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }


                }

            }
        };
        mCommuThread.start();

    }

    @Override
    public void onEventMainThread(CommuTimeoutEvent event){

    }

    /**
     * Cancels every pending step and removes the hotspot config when the screen is hidden; the
     * receiver stays registered until onDestroy or the end message.
     */
    @Override
    protected void onStop() {
        super.onStop();

        //删除 yqstoryrobot 热点的配置
        mWifiMgr.clearWifiConfig(TARGET_SSID);

        //解除handler的引用
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }


}
