/*
 * Drives the robot list, unbinding and settings screens end to end under Robolectric. Each test
 * puts robots on the server, registers a user, binds the robots through the app's own add flow and
 * relaunches to the home screen. It then opens SettingsPage and, for the list test, ToyManagePage
 * from there. The helpers are meant to be chained in that order: userWithRobots yields a home
 * screen whose header already shows the first child, openSettings starts SettingsPage from it, and
 * confirm and deleteRow answer the dialogs those screens raise. Checks read the current robot
 * through Pref under MyApp.s_pid, and read MyApp.s_isCurrentToyOnline.
 */
package com.mitenia.parentclient.activity;

import static com.mitenia.parentclient.Harness.click;
import static com.mitenia.parentclient.Harness.next;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.toast;
import static com.mitenia.parentclient.Harness.waitToast;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Robot;

/** The robot list (ToyManagePage), unbinding yourself and the settings (SettingsPage). */
@RunWith(RobolectricTestRunner.class)
public class RobotSettingsJobsTest {

    /**
     * JUnit runs this after every test, failed ones included, so the static state read through
     * MyApp and Pref is handed to Harness.endProcess before the next test starts.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /** Registers, adds the robots and opens the app again, so that the home screen knows them. */
    static MainActivityNew userWithRobots(String phone, String... toys) {
        // The password is "pw" plus the phone from index 7 on, so "13910000060" gives "pw0060"; a
        // phone shorter than 7 characters would throw here.
        MainActivityNew first = Harness.register(phone, "pw" + phone.substring(7));
        // Each robot must already be on the server. Its child is named "宝宝" plus its index, so the
        // first one is "宝宝0", the name awaited below.
        for (int i = 0; i < toys.length; i++) {
            Harness.addRobot(first, toys[i], "宝宝" + i);
        }
        // The app is launched again so that the home screen loads the bound robots instead of the
        // screen left over from registering.
        MainActivityNew main = next(Harness.launch(), MainActivityNew.class);
        // The header fills in asynchronously; the test fails if the first child's name is not
        // shown within the 10000 timeout.
        assertTrue(waitUntil(() -> "宝宝0".equals(((TextView) main.findViewById(R.id.mainpage_top_child_name)).getText().toString()), 10000));
        return main;
    }

    static SettingsPage openSettings(MainActivityNew main) {
        // Opens the "设置" entry of the home screen and returns the SettingsPage that the home
        // screen started.
        Harness.openHomeItem(main, "设置");
        return next(main, SettingsPage.class);
    }

    /** Confirms the app's own two-button dialog (common_dialog_view). */
    static void confirm() {
        // performClick returns true only when a click listener is set, so this also fails if the
        // dialog's commit button is not wired.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick());
    }

    /** Opens a row's menu (more) and taps 删除, then 确定. */
    static void deleteRow(ListView list, int row) {
        // Tapping "more" changes what the adapter builds for that row, so the row is built again
        // below and the delete button is checked on the new view.
        assertTrue(list.getAdapter().getView(row, null, list).findViewById(R.id.toymanage_more).performClick());
        View item = list.getAdapter().getView(row, null, list);
        assertEquals(View.VISIBLE, item.findViewById(R.id.toymanage_toy_delete).getVisibility());
        assertTrue(item.findViewById(R.id.toymanage_toy_delete).performClick());
        // Deleting asks through a platform AlertDialog, unlike unbinding, which uses the app's own
        // dialog; its message is checked before the positive button confirms.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除机器人？", shadowOf(ask).getMessage().toString());
        assertTrue(ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void listAndDeleteRobots() {
        // Two server robots; the first one bound becomes the current robot, which the list marks
        // with "当前机器人:".
        servers().addRobot("100060", "861391000000060");
        servers().addRobot("100061", "861391000000061");
        MainActivityNew main = userWithRobots("13910000060", "100060", "100061");
        SettingsPage settings = openSettings(main);
        click(settings, R.id.settings_toymanager);
        ToyManagePage manage = next(settings, ToyManagePage.class);
        ListView list = manage.findViewById(R.id.toymanage_list);
        // The list is fetched from the server, so the test waits until both rows are there before
        // reading them.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 2, 10000));
        View row0 = list.getAdapter().getView(0, null, list);
        assertEquals("当前机器人:100060", ((TextView) row0.findViewById(R.id.toymanage_toy_nick_name)).getText().toString());
        assertEquals("机器人ID:100061", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.toymanage_toy_nick_name)).getText().toString());

        // the user taps the list as the app switches robots ("switch_toy"), before the list is fetched again
        Harness.app().registerReceiver(new BroadcastReceiver() {
            // Unregisters before touching, so the tap happens on the first "switch_toy" broadcast
            // only and not on a later switch.
            @Override
            public void onReceive(Context c, Intent i) {
                Harness.app().unregisterReceiver(this);
                // Ten pixels inside the list's right edge and above the bottom of its first child,
                // so the tap lands inside the first visible row.
                float x = list.getWidth() - 10, y = list.getChildAt(0).getBottom() - 10;
                long t = SystemClock.uptimeMillis();
                // A DOWN and an UP at the same point, 50 ms apart, make a tap on the list while it
                // still holds the old rows.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }, new IntentFilter("switch_toy"));
        deleteRow(list, 0); // the current robot: the other one becomes current
        // Once the current robot is deleted, the remaining one, "100061", must be stored as
        // current.
        assertTrue(waitToast("删除机器人成功"));
        assertEquals("100061", Pref.getCurrentToyidWithPid(manage, MyApp.s_pid));
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 1, 10000));

        deleteRow(list, 0); // the last one: back to adding a robot
        ToyInfoPage add = next(manage, ToyInfoPage.class);
        // The toast is read right away, because it was shown before the app moved on to
        // ToyInfoPage.
        assertEquals("删除机器人成功", toast());
        // With no robot left, no current robot id is stored for this user.
        assertNull(Pref.getCurrentToyidWithPid(manage, MyApp.s_pid));
        assertEquals(View.VISIBLE, add.findViewById(R.id.qr_code_scan).getVisibility()); // add mode
    }

    @Test
    public void unbindYourselfFromTheRobot() {
        servers().addRobot("100062", "861391000000062");
        servers().addRobot("100063", "861391000000063");
        MainActivityNew main = userWithRobots("13910000062", "100062", "100063");
        SettingsPage settings = openSettings(main);
        // Unbinding asks in the app's own dialog, whose message sits in R.id.textview.
        click(settings, R.id.toy_settings_robot_binding);
        assertEquals("确定解除绑定机器人？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview)).getText().toString());
        confirm();
        // The last toast is the failure message, so a different reply shows up in the test output.
        assertTrue(toast(), waitToast("解除绑定成功！"));
        // Unbinding yourself from the current robot moves you to the other one, as deleting does.
        assertEquals("100063", Pref.getCurrentToyidWithPid(settings, MyApp.s_pid));

        click(settings, R.id.toy_settings_robot_binding);
        confirm();
        // The second unbind leaves no robot, so the success toast also asks the user to add one
        // again, and the settings page closes itself.
        assertTrue(toast(), waitToast("解除绑定成功，当前您未绑定任何机器人，请重新添加！"));
        assertTrue(settings.isFinishing());
        assertNull(Pref.getCurrentToyidWithPid(settings, MyApp.s_pid));
    }

    @Test
    public void robotAndAppSettings() {
        // The Robot handle lets the test change the gesture password and online state on the
        // server side while the app is open.
        Robot robot = servers().addRobot("100064", "861391000000064");
        MainActivityNew main = userWithRobots("13910000064", "100064");
        SettingsPage settings = openSettings(main);
        CheckBox snap = settings.findViewById(R.id.toy_settings_robot_snapvideo_cb);
        // The checkbox stays hidden until the robot's settings arrive, which is why its visibility
        // is awaited.
        assertTrue(waitUntil(() -> snap.getVisibility() == View.VISIBLE, 10000)); // the robot's settings came
        assertFalse(snap.isChecked());
        // Ticking the box sends the change to the server; "修改成功" confirms the server accepted it.
        assertTrue(snap.performClick());
        assertTrue(toast(), waitToast("修改成功"));
        SettingsPage again = openSettings(main); // read back from the server
        CheckBox snap2 = again.findViewById(R.id.toy_settings_robot_snapvideo_cb);
        assertTrue(waitUntil(snap2::isChecked, 10000));

        click(again, R.id.toy_settings_robot_gesturepwd);
        // With no gesture password on the robot, the tap only reports that there is nothing to
        // cancel.
        assertTrue(toast(), waitToast("机器人当前未设置手势密码"));
        robot.setGesturePassword(true);
        click(again, R.id.toy_settings_robot_gesturepwd);
        assertTrue(toast(), waitToast("取消成功"));
        robot.setOnline(false);
        // Waits for the app's online flag to drop before the next tap.
        assertTrue(waitUntil(() -> !MyApp.s_isCurrentToyOnline, 10000));
        click(again, R.id.toy_settings_robot_gesturepwd);
        // Offline, the tap is refused at once: the toast is read without waiting, as no server
        // round trip is expected.
        assertEquals("机器人不在线", toast());

        CheckBox preview = again.findViewById(R.id.settings_onlywifi_preview_checkbox); // on at first
        CheckBox download = again.findViewById(R.id.settings_onlywifi_download_checkbox);
        // Both only-on-Wi-Fi options start checked; each click turns one off and is stored at once
        // through Pref.
        assertTrue(preview.isChecked() && download.isChecked());
        preview.performClick();
        download.performClick();
        assertFalse(Pref.getOnlyWifiPreview(again, MyApp.s_pid));
        assertFalse(Pref.getOnlyWifiDownload(again, MyApp.s_pid));
        // A freshly opened SettingsPage reads the stored value, so the unchecked state outlives
        // the page that set it.
        assertFalse(((CheckBox) openSettings(main).findViewById(R.id.settings_onlywifi_preview_checkbox)).isChecked());

        click(again, R.id.caution_tips); // the auto-start guide leads to the system's settings
        Intent guide = shadowOf(again).getNextStartedActivity();
        // Any of the three system settings actions passes, and a failure prints the action that
        // was started.
        assertTrue(guide.getAction(), guide.getAction().equals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                || guide.getAction().equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                || guide.getAction().equals(Settings.ACTION_SETTINGS));
    }
}
