/*
 * Checks that the app's TCP connection recovers from a dropped socket, a lost network and a server
 * that stops answering. Each test first calls withRobot, which registers, binds a robot and logs
 * in again so the service holds login details. It then breaks the link through servers() or the
 * shadow ConnectivityManager. Finally it polls the server's online state, the message store or the
 * toast.
 */
package com.mitenia.tcp;

import static com.mitenia.parentclient.Harness.app;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.activity.ToyRemoteControlPage;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.util.OpenSqliteHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.Robot;

/** The TCP connection (ParentTcpService): reconnect, login again, resend, time-outs. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }


    /** Registers, binds a robot of its own through the app and restarts the app on it (auto-login). */
    static Robot withRobot(String phone, String toyid) throws Exception {
        // Creates the robot on the server before the app binds it, with a second id formed by
        // prefixing toyid.
        Robot robot = servers().addRobot(toyid, "8691400" + toyid);
        MainActivityNew main = Harness.register(phone, "secret1");
        Harness.addRobot(main, toyid, "小宝"); // 无机器人 → ToyInfoPage, as a user adds one
        // the service logs in again by itself only with the details of a login (a registration gives none)
        com.mitenia.parentclient.util.Pref.setAutoLogin(app(), false);
        Harness.login(phone, "secret1");
        // The bound robot must be current for the logged-in pid, because messages(toyid) reads
        // that pid's conversation.
        assertEquals(toyid, com.mitenia.parentclient.util.Pref.getCurrentToyidWithPid(app(), MyApp.s_pid));
        return robot;
    }

    static List<TalkMsg> messages(String toyid) {
        List<TalkMsg> list = new ArrayList<TalkMsg>();
        // Fills the list with at most 50 stored messages for this pid and robot; an empty list
        // means none arrived.
        OpenSqliteHelper.Message.prependOlderMsg(list, MyApp.s_pid, toyid, 50);
        return list;
    }

    private static void fireHeartbeat() {
        // Fires the first scheduled alarm whose PendingIntent carries the heartbeat action, and
        // fails when there is none, so the test cannot pass unless the app scheduled it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms set with a listener have no operation and are skipped.
            if (a.operation != null && "com.mitenia.parent.send_heart_beat".equals(
                    shadowOf(a.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(a);
                return;
            }
        }
        throw new AssertionError("no heartbeat alarm");
    }

    @Test
    public void serverDropsTheConnection_heartbeatLogsInAgainAndFetchesWhatCameMeanwhile() throws Exception {
        Robot robot = withRobot("13914000001", "140001");
        // The test requires drop to report 1 for this account before going on.
        assertEquals(1, servers().drop("13914000001"));
        Harness.run(500);
        // the robot's voice message is kept by the server while the app is not connected
        robot.sendWav(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 }, 3);
        // Nothing may be stored yet, so the message found later can only come from the fetch after
        // logging in again.
        assertTrue(messages("140001").isEmpty());

        // No other step prompts a reconnect, so this heartbeat alone must lead to the new login.
        fireHeartbeat();
        assertTrue("not logged in again", waitUntil(() -> servers().online("13914000001"), 10000));
        assertTrue(waitUntil(() -> messages("140001").size() == 1, 10000));
        TalkMsg m = messages("140001").get(0);
        assertEquals(TalkMsg.Sound, m.type);
        assertEquals(TalkMsg.UNREAD, m.status);
        // The 3 passed with the recording above must come back as m.second.
        assertEquals(3, m.second);
    }

    @Test
    public void networkLostAndBack_disconnectsThenLogsInAgain() throws Exception {
        withRobot("13914000003", "140003");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the outage.
        NetworkInfo up = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Setting the shadow alone notifies no one; the broadcast is what lets the app's receivers
        // see the change.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("still connected", waitUntil(() -> !servers().online("13914000003"), 10000));

        shadowOf(cm).setActiveNetworkInfo(up);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("not logged in again", waitUntil(() -> servers().online("13914000003"), 10000));
    }

    @Test
    public void serverStopsAnswering_theScreenReportsTheTimeOut() throws Exception {
        Robot robot = withRobot("13914000004", "140004");
        ToyRemoteControlPage page = Robolectric.buildActivity(ToyRemoteControlPage.class).setup().get();
        robot.setOnline(true);
        // The test waits for the online flag before touching the page, then runs 1500 ms more.
        assertTrue(waitUntil(() -> MyApp.s_isCurrentToyOnline, 5000));
        Harness.run(1500);
        int volume = robot.volume();
        servers().mute("13914000004", true);

        Harness.click(page, R.id.button1); // 音量+
        // The 20000 ms wait, longer than elsewhere, leaves room for the app's own time-out before
        // the toast appears.
        assertTrue(waitUntil(() -> "服务器连接超时".equals(Harness.toast()), 20000));
        // An unchanged volume shows that the command never reached the robot.
        assertEquals(volume, robot.volume());
        // Lets the server answer this account again before the test ends.
        servers().mute("13914000004", false);
    }
}
