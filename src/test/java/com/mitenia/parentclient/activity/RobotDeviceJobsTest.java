/*
 * Robolectric tests drive the parent client's robot device screens against the harness's
 * in-process servers: map location, remote control, choosing the robot's gender and name, and
 * sending home Wi-Fi details to the robot. Each test adds a robot to the servers, signs in a user
 * who owns it, opens a screen and checks the views and, where it changes, the robot's state. Small
 * helpers read view text, poll for an expected text, tap recycler view cells with real touch
 * events and fake the phone joining a Wi-Fi network.
 */
package com.mitenia.parentclient.activity;

import static com.mitenia.parentclient.Harness.click;
import static com.mitenia.parentclient.Harness.next;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.toast;
import static com.mitenia.parentclient.Harness.type;
import static com.mitenia.parentclient.Harness.waitToast;
import static com.mitenia.parentclient.Harness.waitUntil;
import static com.mitenia.parentclient.activity.RobotSettingsJobsTest.openSettings;
import static com.mitenia.parentclient.activity.RobotSettingsJobsTest.userWithRobots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;

import standin.Robot;

/** Wi-Fi set-up, the robot's location, personalising it and remote control. */
@RunWith(RobolectricTestRunner.class)
public class RobotDeviceJobsTest {

    /**
     * JUnit runs this after every test, handing teardown to Harness.endProcess so each test begins
     * in a fresh process state.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /**
     * Reads the text as it is now, without waiting. The cast throws ClassCastException if the id
     * is not a TextView, and a missing id gives a NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls through waitUntil for up to 10000 ms until the text equals s exactly, giving
     * asynchronous server replies time to land. It returns false on timeout rather than throwing,
     * which is why callers wrap it in assertTrue.
     */
    static boolean shows(Activity a, int id, String s) {
        return waitUntil(() -> s.equals(text(a, id)), 10000);
    }

    /** A finger tap on the n-th cell of a recycler view. */
    static void tapCell(RecyclerView rv, int n) {
        // Waits up to 5000 ms for more than n children, so cell n exists. n is an index among the
        // laid-out child views, not an adapter position.
        assertTrue(waitUntil(() -> rv.getChildCount() > n, 5000));
        tapNow(rv, n);
    }

    /** Taps cell n at once, without running the looper first as tapCell does. */
    static void tapNow(RecyclerView rv, int n) {
        View cell = rv.getChildAt(n);
        // Centre of the cell in the recycler view's own coordinates, since getLeft and getTop are
        // relative to the parent. For example, a cell at left 0, width 200, top 100 and height 60
        // gives (100, 130).
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down then an up at the same point 50 ms later reads as a tap, not a scroll or long
        // press, so the list's own touch handling picks the item.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void seeWhereTheRobotIs() {
        // The location is set before sign-in, so the home info fetched at login already carries
        // it.
        servers().addRobot("100073", "861391000000073").setLocation("学校", 31.23, 121.47);
        MainActivityNew main = userWithRobots("13910000073", "100073");
        assertTrue(shows(main, R.id.tv_loc, "学校")); // from the home info
        click(main, R.id.main_page_map);
        MapViewAct map = next(main, MapViewAct.class);
        assertEquals("宝贝位置", text(map, R.id.simple_title_text));
        assertEquals("学校", text(map, R.id.map_location_text));
        // The map's centre must match the server coordinates within 1e-6 degrees.
        assertEquals(31.23, map.mBaiduMap.getMapStatus().target.latitude, 1e-6);
        assertEquals(121.47, map.mBaiduMap.getMapStatus().target.longitude, 1e-6);
    }

    @Test
    public void remoteControl() {
        Robot robot = servers().addRobot("M1100071", "861391000000071");
        MainActivityNew main = userWithRobots("13910000071", "M1100071");
        // Commands are sent only once the online flag is set. The end of this test shows that taps
        // are refused while the robot is offline.
        assertTrue(waitUntil(() -> MyApp.s_isCurrentToyOnline, 10000));
        Harness.openHomeItem(main, "远程控制");
        ToyRemoteControlPage page = next(main, ToyRemoteControlPage.class);
        assertTrue(shows(page, R.id.tv_vold, "50%")); // volume 7 of 14
        assertTrue(shows(page, R.id.tv_light, "50.0%")); // brightness 85 of 170
        assertEquals("屏幕关闭", text(page, R.id.remote_control_textdetail)); // the screen is on

        click(page, R.id.button1);
        // 8 of 14 is 57.1%, shown cut to 57%, and the robot's stored volume confirms a single step
        // up.
        assertTrue(shows(page, R.id.tv_vold, "57%"));
        assertEquals(8, robot.volume());
        click(page, R.id.button4);
        assertTrue(shows(page, R.id.tv_light, "40.0%"));
        click(page, R.id.remote_control_liangping);
        assertTrue(shows(page, R.id.remote_control_textdetail, "屏幕开启"));

        // With the battery at 10, the head turn on button5 is refused with a toast instead of
        // being carried out.
        robot.setBattery(10);
        click(page, R.id.button5);
        assertTrue(toast(), waitToast("机器人电量低无法转头!"));
        robot.setOnline(false);
        assertTrue(waitUntil(() -> !MyApp.s_isCurrentToyOnline, 10000));
        // The online flag is already false, so the refusal toast appears at once and is read
        // without waiting.
        click(page, R.id.button1);
        assertEquals("机器人不在线,请稍后再试！", toast());
    }

    @Test
    public void personaliseTheRobot() {
        servers().addRobot("J3100070", "861391000000070");
        MainActivityNew main = userWithRobots("13910000070", "J3100070");
        // Personalising needs the user to be admin as well as the robot being online.
        assertTrue(waitUntil(() -> MyApp.s_isAdmin && MyApp.s_isCurrentToyOnline, 10000));
        Harness.openHomeItem(main, "个性化");
        ToyDIYActivity diy = next(main, ToyDIYActivity.class);
        GridView grid = diy.findViewById(R.id.gridview);
        // Grid position 1 opens the gender dialog and position 0 opens the name screen.
        grid.performItemClick(null, 1, 0);
        Dialog gender = ShadowDialog.getLatestDialog();
        // The boy button becomes checked only once the robot's current gender has loaded, so it is
        // polled.
        assertTrue(waitUntil(((RadioButton) gender.findViewById(R.id.rdBtn_gender_boy))::isChecked, 10000)); // the robot's
        gender.findViewById(R.id.rdBtn_gender_girl).performClick();
        // performClick returns true only when a click listener handled the click.
        assertTrue(gender.findViewById(R.id.btn_ok).performClick());
        assertTrue(toast(), waitToast("设置成功"));

        grid.performItemClick(null, 0, 0);
        ToyDIYNameActivity names = next(diy, ToyDIYNameActivity.class);
        click(names, R.id.toy_diy_name_commit);
        // Committing with no name chosen is rejected on the phone with a toast.
        assertEquals("您还未选择一个名称", toast());
        // Cell 1 selects the second name in the list, which also fills the name field.
        tapCell(names.findViewById(R.id.recyclerview), 1);
        assertEquals("贝贝", text(names, R.id.toy_diy_name));
        click(names, R.id.toy_diy_name_commit);
        // The confirm dialog's commit button sends the new name.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick());
        assertTrue(toast(), waitToast("修改成功,您的机器人名字已更改为贝贝"));

        // A fresh launch reloads the name and gender from the servers, proving they were stored
        // and not only shown.
        MainActivityNew again = next(Harness.launch(), MainActivityNew.class); // read back from the server
        Harness.openHomeItem(again, "个性化");
        ToyDIYActivity diy2 = next(again, ToyDIYActivity.class);
        assertEquals("贝贝", text(diy2, R.id.toy_diy_name));
        ((GridView) diy2.findViewById(R.id.gridview)).performItemClick(null, 1, 0);
        assertTrue(waitUntil(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rdBtn_gender_girl))::isChecked, 10000));

        ((GridView) diy2.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ToyDIYNameActivity names2 = next(diy2, ToyDIYNameActivity.class);
        RecyclerView rv = names2.findViewById(R.id.recyclerview);
        tapCell(rv, 2); // 乐乐, sent
        click(names2, R.id.toy_diy_name_commit);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick());
        tapNow(rv, 2); // and tapped again before the answer (tapCell would let it in first)
        assertEquals("贝贝", text(names2, R.id.toy_diy_name)); // deselected: the current name again
        assertTrue(toast(), waitUntil(names2::isFinishing, 10000)); // the answer is taken and the screen closes
    }

    @Test
    public void putTheRobotOnWifi() throws Exception {
        Robot robot = servers().addRobot("100074", "861391000000074");
        MainActivityNew main = userWithRobots("13910000074", "100074");
        // Robolectric's WifiManager shadow holds all the Wi-Fi state set below.
        WifiManager wm = (WifiManager) Harness.app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // Only the SSID is set, which is enough for the Wi-Fi screen to prefill the phone's
        // network.
        joined(wm, "home", null);
        SettingsPage settings = openSettings(main);
        click(settings, R.id.ib_robot_openwifi);
        WifiActivity wifi = next(settings, WifiActivity.class);
        assertEquals("home", text(wifi, R.id.ssid)); // the phone's network
        click(wifi, R.id.connectwifi);
        // The SSID is prefilled but the password is empty, so the empty-fields toast still
        // appears.
        assertEquals(wifi.getString(R.string.name_and_pwd_cannot_empty), toast());

        type(wifi, R.id.wifi_password, "secret88");
        // The robot now serves a hotspot whose address is passed to joined below as the gateway.
        String hotspot = robot.openHotspot();
        // A single scan result carrying the robot's hotspot name, at -40 dBm on 2412 MHz, is the
        // only network the activity can find.
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("yqstoryrobot", "02:00:00:00:00:01", "[ESS]", -40, 2412)));
        click(wifi, R.id.connectwifi);
        joined(wm, "yqstoryrobot", hotspot); // the phone joins the robot's hotspot
        // Polled for up to 15000 ms because the credentials are sent only after the connection
        // broadcast.
        assertTrue(toast(), waitUntil(() -> "WIFI名称及密码已发送到机器人".equals(toast()), 15000));
        // Returns the Wi-Fi details the robot received, or null if nothing arrived.
        JsonObject got = robot.wifi();
        assertNotNull(got);
        assertEquals("home", got.get("name").getAsString());
        assertEquals("secret88", got.get("password").getAsString());
    }

    /** What the system does when the phone has joined a network: connection info, DHCP, broadcast. */
    static void joined(WifiManager wm, String ssid, String gateway) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        // With no gateway only the connection info changes. No DHCP data is set and no broadcast
        // is sent, so receivers see no new connection.
        if (gateway == null) {
            return;
        }
        // getAddress returns four signed bytes in network order. A literal IP string is parsed
        // without a lookup.
        byte[] b = InetAddress.getByName(gateway).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
        shadowOf(wm).setDhcpInfo(dhcp);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Broadcasting NETWORK_STATE_CHANGED_ACTION with the connected Wi-Fi info tells registered
        // receivers that the phone has joined the network.
        Harness.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
    }
}
