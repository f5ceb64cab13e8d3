package com.mitenia.parentclient.fragments;

import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.waitUntil;
import static com.mitenia.parentclient.fragments.ChatJobsTest.messages;
import static com.mitenia.parentclient.fragments.ChatJobsTest.openChat;
import static com.mitenia.parentclient.fragments.ChatJobsTest.row;
import static com.mitenia.parentclient.fragments.ChatJobsTest.touch;
import static com.mitenia.parentclient.fragments.ChatJobsTest.withRobot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.base.MyApp;
import com.tencent.avsdk.activity.AvActivity;
import com.tencent.avsdk.activity.ParentStartContextActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Robot;

/** A video call with the child, watching the robot's camera, and answering the robot's call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallJobsTest {

    /** The call screens this test opened; closed at its end, so the next test finds the video SDK free. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeCall() throws ReflectiveOperationException {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        Harness.endProcess();
    }

    /** Harness.next for the call screens: waits for `from` to start cls and starts it, keeping it to close later. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, () -> shadowOf(from).getNextStartedActivity());
    }

    /** The system destroys a finished screen. */
    private void close(Activity a) {
        for (ActivityController<?> c : screens) {
            if (c.get() == a) {
                c.pause().stop().destroy();
                screens.remove(c);
                return;
            }
        }
    }

    private <T extends Activity> T open(Class<T> cls, java.util.function.Supplier<Intent> nextStarted) {
        Intent[] it = new Intent[1];
        assertTrue("no " + cls.getSimpleName() + " (last toast: " + Harness.toast() + ")", waitUntil(() -> {
            Intent i = nextStarted.get();
            while (i != null && !cls.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName())) {
                i = nextStarted.get();
            }
            it[0] = i;
            return i != null;
        }, 10000));
        ActivityController<T> c = Robolectric.buildActivity(cls, it[0]).setup();
        screens.add(0, c);
        return c.get();
    }

    /** Chat tab 视频 → one of the popup's entries; on mobile data the user confirms the warning. */
    private static void videoMenu(SubFragInterChat chat, int entry, boolean confirm) {
        assertTrue(chat.getView().findViewById(R.id.video_start).performClick());
        PopupWindow pop = shadowOf(Harness.app()).getLatestPopupWindow();
        assertNotNull(pop);
        assertTrue(pop.getContentView().findViewById(entry).performClick());
        if (confirm) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(d);
            assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        }
        Harness.run(100);
    }

    /** A view of the in-call control bar, which AvActivity shows in a window of its own. */
    private static View controlBar(Activity av, int id) {
        WindowManager wm = (WindowManager) av.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity of type cls that the app started from anywhere (e.g. from a push receiver). */
    private <T extends Activity> T started(Class<T> cls) {
        return open(cls, () -> shadowOf(Harness.app()).getNextStartedActivity());
    }

    private static String callRecord(SubFragInterChat chat, int i) {
        return ((TextView) row(chat, i).findViewById(R.id.inter_chat_chat_tv)).getText().toString();
    }

    @Test
    public void videoCallWithTheChild() throws Exception {
        MainActivityNew main = withRobot("13911000011", "110011");
        SubFragInterChat chat = openChat(main);
        Robot robot = servers().robot("110011");

        videoMenu(chat, R.id.video_chat, true);
        ParentStartContextActivity calling = next(main, ParentStartContextActivity.class);
        assertEquals("正在呼叫...", ((TextView) calling.findViewById(R.id.video_chat_direction_info)).getText().toString());
        // the robot takes the invite (toy_send_confirm) and comes into the room the app asked for
        assertTrue(waitUntil(() -> robot.roomId() != 0 && "视频通话".equals(robot.activity()), 10000));
        Harness.run(500);
        robot.answer();
        AvActivity av = next(calling, AvActivity.class);
        assertTrue(calling.isFinishing());
        assertEquals("110011", ((TXCloudVideoView) av.findViewById(R.id.back_video_view)).getUserId());
        assertEquals(String.valueOf(servers().pidOf("13911000011")),
                ((TXCloudVideoView) av.findViewById(R.id.small_video_view)).getUserId());

        Harness.run(2000);
        assertTrue(controlBar(av, R.id.qav_bottombar_hangup_shipin).performClick());
        Harness.run(500);
        assertTrue(av.isFinishing());
        close(av);
        // the parent left the room, so the robot's call is over and it can be called again
        assertTrue(waitUntil(() -> "".equals(robot.activity()), 5000));
        Harness.run(500);
        // the call is recorded in the chat, once, with its length
        assertEquals(1, messages(chat).size());
        assertEquals(5, messages(chat).get(0).type);
        assertTrue(callRecord(chat, 0), callRecord(chat, 0).startsWith("聊天时长 00:0"));
    }

    @Test
    public void callRules() throws Exception {
        // the parent has neither the chat nor the remote-control right
        JSONObject rights = new JSONObject().put("chat", false).put("remotecontrol", false);
        MainActivityNew main = withRobot("13911000012", "110012", rights);
        SubFragInterChat chat = openChat(main, false);
        Robot robot = servers().robot("110012");

        touch(chat.getView().findViewById(R.id.inter_chat_record_btn), MotionEvent.ACTION_DOWN, 300);
        assertEquals("无聊天权限", Harness.toast());
        touch(chat.getView().findViewById(R.id.inter_chat_record_btn), MotionEvent.ACTION_UP, 300);
        videoMenu(chat, R.id.video_chat, false);
        assertEquals("无视频权限", Harness.toast());
        videoMenu(chat, R.id.video_control, false);
        assertEquals(main.getString(R.string.you_are_not_permissions), Harness.toast());

        // an offline robot cannot be called, whatever the rights
        robot.setOnline(false);
        assertTrue(waitUntil(() -> !MyApp.s_isCurrentToyOnline, 5000));
        shadowOf(Harness.app()).getLatestPopupWindow().dismiss();
        videoMenu(chat, R.id.video_chat, false);
        assertEquals("机器人不在线", Harness.toast());
    }

    @Test
    public void monitorTheRobotsCamera() throws Exception {
        MainActivityNew main = withRobot("13911000013", "110013");
        SubFragInterChat chat = openChat(main);
        Robot robot = servers().robot("110013");

        videoMenu(chat, R.id.video_control, true);
        ParentStartContextActivity opening = next(main, ParentStartContextActivity.class);
        assertEquals("正在打开监控...", ((TextView) opening.findViewById(R.id.video_chat_direction_info)).getText().toString());
        assertTrue(waitUntil(() -> robot.roomId() != 0 && "视频通话".equals(robot.activity()), 10000));
        Harness.run(500);
        robot.answer();
        AvActivity av = next(opening, AvActivity.class);
        assertEquals("110013", ((TXCloudVideoView) av.findViewById(R.id.back_video_view)).getUserId());
        // silent: the parent's own camera stays off until the parent turns the watch into a call
        assertEquals(View.GONE, av.findViewById(R.id.small_video_view).getVisibility());
        assertEquals(null, ((TXCloudVideoView) av.findViewById(R.id.small_video_view)).getUserId());
        assertTrue(av.findViewById(R.id.qav_bottombar_camera).performClick());
        assertEquals(View.VISIBLE, av.findViewById(R.id.small_video_view).getVisibility());
        assertEquals(String.valueOf(servers().pidOf("13911000013")),
                ((TXCloudVideoView) av.findViewById(R.id.small_video_view)).getUserId());
    }

    @Test
    public void unansweredCallsClose() throws Exception {
        // sounds last a minute: the looping ring never comes round again here (a looping player that does never lets the clock on)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        MainActivityNew main = withRobot("13911000015", "110015");
        SubFragInterChat chat = openChat(main);
        Robot robot = servers().robot("110015");

        // nobody takes the call on the robot: after 40 s the hang-up prompt plays and the screen closes
        videoMenu(chat, R.id.video_chat, true);
        ParentStartContextActivity calling = next(main, ParentStartContextActivity.class);
        assertTrue(waitUntil(() -> "视频通话".equals(robot.activity()), 10000));
        Harness.run(1000); // the robot's ringing reply (sent 300 ms after the invite) comes before the 40 s are up
        screens.get(0).pause().stop(); // the parent turns the screen off while it rings, and on again
        screens.get(0).restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the hang-up prompt
        assertTrue(waitUntil(calling::isFinishing, 5000));
        assertEquals("对方无人接听", Harness.toast());
        assertTrue(waitUntil(() -> "".equals(robot.activity()), 5000));

        // the robot hangs up while it rings
        close(calling);
        shadowOf(Harness.app()).getLatestPopupWindow().dismiss();
        videoMenu(chat, R.id.video_chat, true);
        ParentStartContextActivity again = next(main, ParentStartContextActivity.class);
        assertTrue(waitUntil(() -> "视频通话".equals(robot.activity()), 10000));
        Harness.run(500);
        robot.hangUp();
        assertTrue(waitUntil(() -> { // through the hang-up prompt
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return again.isFinishing();
        }, 20000));
    }

    @Test
    public void answerTheRobotsCall() throws Exception {
        withRobot("13911000014", "110014");
        Robot robot = servers().robot("110014");
        // the robot calls while the app is open: the call screen rings
        int room = robot.call();
        ParentStartContextActivity ringing = started(ParentStartContextActivity.class);
        assertEquals("想跟你视频通话...", ((TextView) ringing.findViewById(R.id.video_chat_direction_info)).getText().toString());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.video_chat_accept).getVisibility());
        Vibrator vibrator = (Vibrator) Harness.app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        Harness.run(600);
        assertTrue(ringing.findViewById(R.id.video_chat_accept).performClick());
        AvActivity av = next(ringing, AvActivity.class);
        assertEquals("110014", ((TXCloudVideoView) av.findViewById(R.id.back_video_view)).getUserId());
        assertEquals(room, robot.roomId());
        assertFalse(shadowOf(vibrator).isVibrating());
        close(av);
        close(ringing);

        // the robot calls again and gives up while it rings
        robot.call();
        ParentStartContextActivity second = started(ParentStartContextActivity.class);
        robot.cancelCall();
        assertTrue(waitUntil(second::isFinishing, 5000));
        assertEquals("对方已取消", Harness.toast());
    }
}
