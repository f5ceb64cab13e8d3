/*
 * Exercises the chat tab end to end. withRobot registers a new account through the screens, binds
 * a new robot over TCP, relaunches the app and waits for the robot to come online. openChat then
 * selects the chat tab and waits for the chat fragment and for the rights answer. The Microphone
 * shadow stands in for MediaRecorder: it reports a loudness level and writes a fixed AMR file on
 * stop. talk presses, holds and releases the record button, using idle to move both the main
 * looper and the wall clock. Results are read from the robot's inbox with received and from the
 * list with messages and row, and downloads are finished by hand with deliver.
 */
package com.mitenia.parentclient.fragments;

import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.LauncherActivity;
import com.mitenia.parentclient.activity.LoginPage;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.activity.RegisterPage;
import com.mitenia.parentclient.activity.MediaPlayerDemo_Video;
import com.mitenia.parentclient.activity.PhotoViewActivity;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.adapter.InterChatAdapter;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.SimplePlayer;
import com.mitenia.parentclient.util.TempCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import standin.Robot;

/** Push-to-talk voice chat with the robot, and viewing its picture and video messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatJobsTest.Microphone.class)
public class ChatJobsTest {
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /** An AMR-NB file as a recorder writes it: the magic line, then 20 ms frames. */
    static final byte[] AMR = amr(50);

    /**
     * The microphone as the platform gives it: while recording it hears something (a level above 0),
     * and the recorder writes its AMR file where it was told to. level 0 = a blocked microphone.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Shared by all recorder instances and read on each getMaxAmplitude call; a test that
         * changes it has to restore it, as recordingRules does in its finally block.
         */
        static int level = 1200;
        /**
         * Per recorder: the amplitude is 0 before start and again after stop.
         */
        private boolean recording;

        @Override
        @Implementation
        protected void start() {
            // super.start keeps Robolectric's own recorder state in step before the flag is set.
            super.start();
            recording = true;
        }

        @Implementation
        protected int getMaxAmplitude() {
            return recording ? level : 0;
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            recording = false;
            // Writes to the output path the app configured, after super.stop; a path that cannot
            // be written turns the IOException into an IllegalStateException that fails the test.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Size is header plus frames × 13. Each frame's first byte is 0x04, and its index i is stored
     * at offset 1 + i % 12 inside the frame, so different frame counts give different contents.
     * For example, amr(2) is 32 bytes, and frame 1 puts 1 at byte 6 + 13 + 2 = 21.
     */
    static byte[] amr(int frames) {
        byte[] head = "#!AMR\n".getBytes();
        byte[] b = new byte[head.length + frames * 13];
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = 0; i < frames; i++) {
            b[head.length + i * 13] = 0x04;
            b[head.length + i * 13 + 1 + i % 12] = (byte) i;
        }
        return b;
    }

    /** A new account with its own new robot, bound through the server's add-toy request; the app started again on it (auto-login). */
    static MainActivityNew withRobot(String phone, String toyid) throws Exception {
        return withRobot(phone, toyid, null);
    }

    /** The same; rights (e.g. {"chat":false}) are the parent's own rights, set first as an admin does. */
    static MainActivityNew withRobot(String phone, String toyid, JSONObject rights) throws Exception {
        // Registering comes first, because the add-toy request and the rights event go out over
        // the TCP service of the session that register opens.
        register(phone);
        // The server has to know the robot before addToy can bind it.
        servers().addRobot(toyid, "8611" + phone);
        JSONObject add = new JSONObject();
        add.put("toyid", toyid);
        add.put("relation", "爸爸");
        MyApp.getTcpService().addToy(add);
        // Optional rights are sent as a permission event carrying the toy id, this parent's pid as
        // the server knows it, and the rights object.
        if (rights != null) {
            JSONObject set = new JSONObject();
            set.put("toyid", toyid);
            set.put("pid", servers().pidOf(phone));
            set.put("rights", rights);
            MyApp.getTcpService().sendPermissionEvent(set.toString(), toyid);
        }
        // the opposite of what the server will tell the chat tab, so openChat sees the answer arrive
        TempCache.parentAuthority = rights != null && !rights.optBoolean("chat", true);
        LauncherActivity launcher = Harness.launch();
        // The launch logs in automatically; the main screen is taken only once this parent's
        // current-robot preference holds the new toy.
        assertTrue(waitUntil(() -> toyid.equals(Pref.getCurrentToyidWithPid(launcher, MyApp.s_pid)), 10000));
        MainActivityNew main = Harness.next(launcher, MainActivityNew.class);
        // Sets the robot online explicitly and waits for the app's flag, so every test starts with
        // a reachable robot.
        servers().robot(toyid).setOnline(true);
        assertTrue(waitUntil(() -> MyApp.s_isCurrentToyOnline, 10000));
        return main;
    }

    /** Registers through LoginPage and RegisterPage as Harness.register does (whatever toast the new main screen shows next). */
    static void register(String phone) {
        LoginPage login = Harness.next(Harness.launch(), LoginPage.class);
        Harness.click(login, R.id.register);
        RegisterPage reg = Harness.next(login, RegisterPage.class);
        Harness.type(reg, R.id.register_user_edit, phone);
        Harness.click(reg, R.id.register_auth_code_text);
        // Tapping the code button makes the server issue a code asynchronously, so the code is
        // polled from the server before it is typed in.
        assertTrue(waitUntil(() -> servers().lastCode(phone) != null, 10000));
        Harness.type(reg, R.id.register_auth_code_edit, servers().lastCode(phone));
        Harness.type(reg, R.id.register_pwd_edit, "secret1");
        Harness.click(reg, R.id.register_complete);
        Harness.next(reg, MainActivityNew.class);
        // showedToast looks through every toast shown so far, so a toast the main screen shows
        // after this one does not hide it.
        assertTrue(ShadowToast.showedToast("注册成功"));
    }

    /** The user taps the 聊天 tab; the chat fragment once it has the parent's rights. */
    static SubFragInterChat openChat(MainActivityNew main) {
        return openChat(main, true);
    }

    /**
     * Selects tab 1 and polls the fragment manager for a SubFragInterChat that has a view; it
     * returns only once TempCache.parentAuthority equals expectRight.
     */
    static SubFragInterChat openChat(MainActivityNew main, boolean expectRight) {
        TabLayout tabs = main.findViewById(R.id.main_foot_menu);
        tabs.getTabAt(1).select();
        SubFragInterChat[] chat = new SubFragInterChat[1];
        assertTrue(waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SubFragInterChat && f.getView() != null) {
                    chat[0] = (SubFragInterChat) f;
                }
            }
            return chat[0] != null && TempCache.parentAuthority == expectRight;
        }, 10000));
        return chat[0];
    }

    static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 10 and the given y, with its down time and event time both
        // set to now; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets ms pass on the main looper and on the wall clock alike (the chat times a recording by both). */
    static void idle(long ms) {
        // Moves forward in 100 ms steps, each one idling the main looper 100 ms and also sleeping
        // 100 ms, so 2000 ms takes 20 steps and 250 ms rounds up to 3 steps (300 ms); an
        // interrupted sleep fails the test.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Holds the talk button for ms (main-looper time), moving the finger up by slideUp px, and lets go. */
    static void talk(SubFragInterChat chat, long ms, float slideUp) {
        View btn = chat.getView().findViewById(R.id.inter_chat_record_btn);
        // The finger goes down at y 300; a slideUp of 250 moves it to y 50 before release, which
        // recordingRules expects to cancel the recording.
        touch(btn, MotionEvent.ACTION_DOWN, 300);
        idle(ms);
        if (slideUp > 0) {
            touch(btn, MotionEvent.ACTION_MOVE, 300 - slideUp);
        }
        touch(btn, MotionEvent.ACTION_UP, 300 - slideUp);
        // The extra 600 ms lets the release be handled and any upload start before the caller
        // checks.
        idle(600);
    }

    static JsonObject received(Robot robot, String kind) {
        List<JsonObject> in = robot.inbox();
        // Scans the inbox from the newest entry backwards, so the latest message of this kind
        // wins; null when there is none.
        for (int i = in.size() - 1; i >= 0; i--) {
            if (kind.equals(in.get(i).get("kind").getAsString())) {
                return in.get(i);
            }
        }
        return null;
    }

    static ListView list(SubFragInterChat chat) {
        return ((PullToRefreshListView) chat.getView().findViewById(R.id.inter_chat_msg_pulltorelist)).getRefreshableView();
    }

    /** The messages the chat list shows. */
    static List<TalkMsg> messages(SubFragInterChat chat) {
        android.widget.ListAdapter la = list(chat).getAdapter();
        // With the pull-to-refresh header, the ListView wraps its adapter in a
        // HeaderViewListAdapter; unwrapping it reaches InterChatAdapter, so header rows are not
        // counted as messages.
        InterChatAdapter a = (InterChatAdapter) (la instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) la).getWrappedAdapter() : la);
        List<TalkMsg> out = new java.util.ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add((TalkMsg) a.getItem(i));
        }
        return out;
    }

    /** The list row showing chat message i (after the pull-to-refresh header). */
    static View row(SubFragInterChat chat, int i) {
        ListView list = list(chat);
        // Measures and lays the list out at 1080 × 4000 px so that rows exist as children without
        // a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Message i sits after the header views, and children are indexed from the first visible
        // position; with one header and first visible 0, message 1 is child 2.
        int pos = i + list.getHeaderViewsCount();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    static String fileName(String url) {
        // Everything after the last slash; a url without a slash comes back whole, because
        // lastIndexOf returns -1.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    public void voiceGoesToTheRobotAndItsReplyPlays() throws Exception {
        MainActivityNew main = withRobot("13911000001", "110001");
        SubFragInterChat chat = openChat(main);
        Robot robot = servers().robot("110001");

        // A 2 s hold, so the robot's pushtalk entry carries rt "2" and the uploaded file is
        // exactly the shadow's AMR bytes.
        talk(chat, 2000, 0);
        assertTrue("toast " + Harness.toast(), waitUntil(() -> received(robot, "pushtalk") != null, 10000));
        JsonObject voice = received(robot, "pushtalk");
        assertEquals("2", voice.get("rt").getAsString());
        assertTrue(java.util.Arrays.equals(AMR, servers().file(fileName(voice.get("url").getAsString()))));
        // The row counts as settled once its progress indicator is gone; after that the period
        // label reads 2" and the failure mark is hidden.
        assertTrue(waitUntil(() -> messages(chat).size() == 1
                && row(chat, 0).findViewById(R.id.pb_status).getVisibility() == View.GONE, 10000));
        View mine = row(chat, 0);
        assertEquals("2\"", ((TextView) mine.findViewById(R.id.inter_chat_msg_period)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.char_send_msg_fail).getVisibility());

        // Any media the shadow player loads now reports a 3000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        robot.sendWav(amr(150), 3);
        assertTrue(waitUntil(() -> messages(chat).size() == 2, 10000));
        View reply = row(chat, 1);
        assertEquals("3\"", ((TextView) reply.findViewById(R.id.inter_chat_msg_period)).getText().toString());
        // The reply's unread notifier stays visible until the reply is played; tapping its bubble
        // plays the downloaded file and hides the notifier.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.inter_chat_msg_child_notifier).getVisibility());
        String path = messages(chat).get(1).filePath;
        assertTrue(java.util.Arrays.equals(amr(150), Files.readAllBytes(Paths.get(path))));
        assertTrue(reply.findViewById(R.id.inter_chat_msg_pop_view).performClick());
        assertTrue(SimplePlayer.getInstance().isFileCurrentPlaying(path));
        assertEquals(View.INVISIBLE, reply.findViewById(R.id.inter_chat_msg_child_notifier).getVisibility());
    }

    /** Back from the chat tab returns to the main tab and saves when the chat was left, so messages seen stay read. */
    @Test
    public void backFromTheChatSavesWhenItWasLeft() throws Exception {
        MainActivityNew main = withRobot("13911000021", "110021");
        openChat(main);
        // Seconds since the epoch, taken before back is pressed; the saved leave time has to be at
        // least this value.
        int before = (int) (System.currentTimeMillis() / 1000);
        main.onBackPressed();
        TabLayout tabs = main.findViewById(R.id.main_foot_menu);
        assertEquals(0, tabs.getSelectedTabPosition());
        int saved = Pref.getInterUnselectTime(main, "110021");
        assertTrue("chat left at " + saved + ", back pressed at " + before, saved >= before);
    }

    @Test
    public void recordingRules() throws Exception {
        MainActivityNew main = withRobot("13911000002", "110002");
        SubFragInterChat chat = openChat(main);
        Robot robot = servers().robot("110002");

        // A 1 s hold is rejected as too short, with the toast saying a recording cannot be under 1
        // second.
        talk(chat, 1000, 0);
        assertEquals("录制时间不能少于1秒", Harness.toast());
        // Sliding up 250 px before release cancels the recording.
        talk(chat, 2000, 250);
        assertEquals("录制被取消", Harness.toast());
        // A silent microphone makes the chat show the dialog about microphone permission; the
        // finally block restores the level for the rest of the test.
        Microphone.level = 0;
        try {
            talk(chat, 2000, 0);
        } finally {
            Microphone.level = 1200;
        }
        TextView dialogText = ShadowDialog.getLatestDialog().findViewById(R.id.textview);
        assertEquals("麦克风没有声音，可能是app的录音权限被禁，请在手机管理权限中设置。", dialogText.getText().toString());
        // None of the three attempts was stored or sent to the robot.
        Harness.run(1000);
        assertEquals(0, messages(chat).size());
        assertEquals(null, received(robot, "pushtalk"));

        // held past the limit: the recording ends by itself at 60 s and is sent
        View btn = chat.getView().findViewById(R.id.inter_chat_record_btn);
        // After 1.6 s of real holding, 60 s of looper time pass while the finger is still down;
        // the chat ends the recording on its own with the maximum-length toast, and it is sent
        // with rt "60" even though the finger lifts later.
        touch(btn, MotionEvent.ACTION_DOWN, 300);
        idle(1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("录音已超过最大时长", Harness.toast());
        idle(600);
        touch(btn, MotionEvent.ACTION_UP, 300);
        assertTrue(waitUntil(() -> received(robot, "pushtalk") != null, 10000));
        assertEquals("60", received(robot, "pushtalk").get("rt").getAsString());
        assertEquals(1, messages(chat).size());
    }

    @Test
    public void voiceThatFailsOfflineIsResentOverTcp() throws Exception {
        MainActivityNew main = withRobot("13911000004", "110004");
        SubFragInterChat chat = openChat(main);
        Robot robot = servers().robot("110004");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();

        // With no active network the upload fails: the row shows its failure mark and nothing
        // reaches the robot.
        shadowOf(cm).setActiveNetworkInfo(null);
        talk(chat, 2000, 0);
        idle(1200);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.char_send_msg_fail).getVisibility());
        assertEquals(null, received(robot, "pushtalk"));

        shadowOf(cm).setActiveNetworkInfo(net);
        // With the network back, tapping the failure mark resends the message; the robot receives
        // it under the kind "wav", with the same 2 s and the same bytes.
        assertTrue(row(chat, 0).findViewById(R.id.char_send_msg_fail).performClick());
        assertTrue(waitUntil(() -> received(robot, "wav") != null, 10000));
        assertEquals("2", received(robot, "wav").get("rt").getAsString());
        assertTrue(java.util.Arrays.equals(AMR, servers().file(fileName(received(robot, "wav").get("url").getAsString()))));
        assertTrue(waitUntil(() -> row(chat, 0).findViewById(R.id.char_send_msg_fail).getVisibility() == View.GONE
                && row(chat, 0).findViewById(R.id.pb_status).getVisibility() == View.GONE, 10000));
    }

    /** What the system's DownloadManager does for the download of message m: fetch it, then announce it. */
    static void deliver(TalkMsg m) {
        DownloadManager dm = (DownloadManager) Harness.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Looks up the DownloadManager id stored for the message's url, then the shadow request
        // queued under that id; null means the tap queued no download.
        long id = OpenSqliteHelper.Message.getDownloadIdByUrl(m.url);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertNotNull(request);
        ShadowDownloadManager.ShadowRequest r = shadowOf(request);
        // Creates the destination's parent directories, then writes the server's copy of the file
        // named by the last segment of the request uri.
        new java.io.File(r.getDestination().getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(r.getDestination().getPath())) {
            out.write(servers().file(fileName(r.getUri().toString())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Marks the download successful and broadcasts its completion with that id, then runs the
        // app for 300 ms so the completion is handled.
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Harness.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Harness.run(300);
    }

    @Test
    public void pictureAndVideoMessagesOpenFromTheChat() throws Exception {
        MainActivityNew main = withRobot("13911000005", "110005");
        SubFragInterChat chat = openChat(main);
        Robot robot = servers().robot("110005");
        // A real 40 × 30 PNG, so the file saved after download can be compared with it byte for
        // byte.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);

        // on Wi-Fi, with room on the storage: a tap downloads it, the next one shows it
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers the external storage with 1 << 20 blocks, of which 1 << 19 are free and
        // available.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory().getPath(), 1 << 20, 1 << 19, 1 << 19);

        robot.sendFile("image", "png", png.toByteArray(), "");
        assertTrue(waitUntil(() -> messages(chat).size() == 1, 10000));
        TalkMsg picture = messages(chat).get(0);
        // The first tap queues the download; the second tap, after deliver, opens the viewer.
        assertTrue(row(chat, 0).findViewById(R.id.iv_chat_item_content_round).performClick());
        deliver(picture);
        assertTrue(row(chat, 0).findViewById(R.id.iv_chat_item_content_round).performClick());
        // the viewer is started but not drawn: decoding the picture file needs the native graphics of
        // Robolectric, which the shared test run does not use
        Intent[] show = new Intent[1];
        assertTrue(waitUntil(() -> (show[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(PhotoViewActivity.class.getName(), show[0].getComponent().getClassName());
        // The viewer is built by hand from the intent the chat started.
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, show[0]).create().start().resume().get();
        android.support.v4.view.ViewPager pager = photo.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(java.util.Arrays.equals(png.toByteArray(), Files.readAllBytes(Paths.get(picture.filePath))));
        // More, then save; the toast names the path of the downloaded picture.
        Harness.click(photo, R.id.photoview_more);
        Harness.click(photo, R.id.photoview_save);
        assertEquals("已保存至" + picture.filePath, Harness.toast());

        // With this check on, Robolectric throws ActivityNotFoundException for any started intent
        // that no activity resolves.
        shadowOf(Harness.app()).checkActivities(true); // no other video player on this device
        // amr(400) bytes serve as the video's content; only byte equality after download is
        // checked.
        robot.sendFile("video", "mp4", amr(400), "");
        assertTrue(waitUntil(() -> messages(chat).size() == 2, 10000));
        TalkMsg video = messages(chat).get(1);
        assertTrue(row(chat, 1).findViewById(R.id.iv_chat_item_content_round).performClick());
        deliver(video);
        assertTrue(row(chat, 1).findViewById(R.id.iv_chat_item_content_round).performClick());
        MediaPlayerDemo_Video player = Harness.next(main, MediaPlayerDemo_Video.class);
        // The player receives the downloaded file's path in the video_file_path extra.
        assertEquals(video.filePath, player.getIntent().getStringExtra("video_file_path"));
        assertTrue(java.util.Arrays.equals(amr(400), Files.readAllBytes(Paths.get(video.filePath))));
    }
}
