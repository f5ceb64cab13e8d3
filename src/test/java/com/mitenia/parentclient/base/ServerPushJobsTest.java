/*
 * Checks what the app does with pushes from the servers and from a robot. Each test first gets an
 * account bound to a new robot through withRobot. It then has servers() or the robot send
 * something and polls with waitUntil until the effect shows up. The effect may be a row in the
 * SQLite tables read through OpenSqliteHelper, a notification read back from Robolectric's shadow
 * NotificationManager, a broadcast, or a view on screen. Tests that need a second account switch
 * to it with registerAnother and later log the first back in through the login page. Every test
 * uses its own phone numbers and toy ids.
 */
package com.mitenia.parentclient.base;

import static com.mitenia.parentclient.Harness.app;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.LoginPage;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.entry.AddToyRequest;
import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.MainPageFunCombindBtn;
import com.mitenia.tcp.ITcpService;
import com.mitenia.tcp.ITcpServiceCallback;
import com.mitenia.tcp.ParentTcpService;
import com.mitenia.tcp.TcpServiceBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Robot;

/** The server pushes MyApp takes: each lands in its table, a notification or broadcast, and its screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushJobsTest {
    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /**
     * The six-byte AMR header line followed by three filler bytes; the voice length is passed to
     * sendWav separately, so the content only has to look like AMR.
     */
    private static final byte[] AMR = { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 };

    /** Registers, binds a robot of its own through the app and restarts the app on it (auto-login). */
    private static MainActivityNew withRobot(String phone, String toyid) throws Exception {
        // The server must know the robot before the app can bind it; the second argument is the
        // toy id behind a fixed prefix.
        servers().addRobot(toyid, "8691400" + toyid);
        MainActivityNew main = Harness.register(phone, "secret1");
        Harness.addRobot(main, toyid, "小宝"); // 无机器人 → ToyInfoPage, as a user adds one
        // The binding counts only if this parent's current-robot preference, keyed by s_pid, now
        // holds toyid; the tables read later are keyed by the same pid and toy id.
        assertEquals(toyid, Pref.getCurrentToyidWithPid(app(), MyApp.s_pid));
        return main;
    }

    /**
     * Sends an add-toy request for whichever account is logged in now, with relation 妈妈; when the
     * robot already has an admin, this becomes a join request to that admin.
     */
    private static void bind(String toyid) throws Exception {
        JSONObject req = new JSONObject();
        req.put("toyid", toyid);
        req.put("relation", "妈妈");
        TcpServiceBridge.instance().addToy(req);
    }

    private static List<TalkMsg> messages(String toyid) {
        List<TalkMsg> list = new ArrayList<TalkMsg>();
        // Fills a fresh list on each call with up to 50 stored messages for this parent and robot,
        // so waitUntil can poll it repeatedly.
        OpenSqliteHelper.Message.prependOlderMsg(list, MyApp.s_pid, toyid, 50);
        return list;
    }

    /**
     * Reads every posted notification's EXTRA_TEXT; a notification without one counts as an empty
     * string, so later contains and startsWith checks never meet null.
     */
    private static List<String> notifications() {
        List<String> texts = new ArrayList<String>();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            texts.add(t == null ? "" : t.toString());
        }
        return texts;
    }

    private static boolean notified(String text) {
        // Polls for up to 10 s for a notification with exactly this text and returns false on
        // timeout, leaving the failure to the caller's assertTrue.
        return waitUntil(() -> notifications().contains(text), 10000);
    }

    /** Logs out on the screens' terms (no auto-login next start) and registers another account. */
    private static void registerAnother(String phone) {
        Pref.setAutoLogin(app(), false);
        Harness.register(phone, "secret1");
    }

    @Test
    public void voiceAndPictureFromTheRobot_landInTheMsgTableAndTheChatTab() throws Exception {
        MainActivityNew main = withRobot("13914000011", "140011");
        Robot robot = servers().robot("140011");
        ListView chat = ((PullToRefreshListView) main.findViewById(R.id.inter_chat_msg_pulltorelist)).getRefreshableView();
        // Baseline row count; the last check expects exactly two rows more than this, so any rows
        // already present do not matter.
        int shown = chat.getAdapter().getCount();

        robot.sendWav(AMR, 4);
        robot.sendFile("image", "jpg", new byte[] { 1, 2, 3, 4 }, "");
        // Both pushes arrive asynchronously, so the table is polled until it holds exactly two
        // messages before they are read.
        assertTrue(waitUntil(() -> messages("140011").size() == 2, 10000));
        TalkMsg voice = null, picture = null;
        // The test does not rely on the order of the stored messages; each one is picked out by
        // its type.
        for (TalkMsg m : messages("140011")) {
            if (m.type == TalkMsg.Sound) voice = m;
            if (m.type == TalkMsg.Image) picture = m;
        }
        assertNotNull(voice);
        assertNotNull(picture);
        // The 4 here is the duration passed to sendWav, and a voice message that has just been
        // received is stored as unread.
        assertEquals(4, voice.second);
        assertEquals(TalkMsg.UNREAD, voice.status);
        assertTrue(picture.url.endsWith(".jpg"));
        assertTrue("the chat tab did not show them", waitUntil(() -> chat.getAdapter().getCount() == shown + 2, 5000));
    }

    @Test
    public void momentFromTheRobot_landsInTheMediaTable() throws Exception {
        withRobot("13914000012", "140012");
        servers().robot("140012").sendMoment(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        List<InterMedia> moments = new ArrayList<InterMedia>();
        // The moment is looked up in the media table under the type "moment"; the moments list is
        // filled by the call that returns a positive count, and the next check expects exactly one
        // entry.
        assertTrue(waitUntil(() -> OpenSqliteHelper.Media.listMomentMedia(moments, MyApp.s_pid, "140012", "moment") > 0, 10000));
        assertEquals(1, moments.size());
        assertTrue(moments.get(0).url.endsWith(".mp4"));
        // A moment goes to the media table only, not to the chat messages, and it raises the
        // new-moment flag for this robot and this parent's pid (passed as a string).
        assertTrue(messages("140012").isEmpty());
        assertTrue(Pref.getNewMomentNotify(app(), "140012", MyApp.s_pid + ""));
    }

    @Test
    public void joinRequestWhileTheAdminIsAway_landsInTheRequestTableAtTheAdminsNextLogin() throws Exception {
        withRobot("13914000013", "140013");
        // The admin's pid is kept now because registerAnother changes MyApp.s_pid to the new
        // account; the check after login compares against it.
        int admin = MyApp.s_pid;
        registerAnother("13914000014");
        bind("140013"); // the robot has an admin: the server asks the admin, who is not connected
        // Gives the server time to record the pending request before the accounts switch back.
        Harness.run(1000);

        // With auto-login off, login goes through the login page as the admin; once connected, the
        // stored request shows up both as a notification and as a row in the request table.
        Pref.setAutoLogin(app(), false);
        Harness.login("13914000013", "secret1");
        assertEquals(admin, MyApp.s_pid);
        assertTrue(notified("13914000014 申请加入 140013"));
        List<AddToyRequest> requests = new ArrayList<AddToyRequest>();
        OpenSqliteHelper.Request.listRequests(requests, admin, "140013");
        assertEquals(1, requests.size());
        // The request carries the second account's pid as the server knows it, and the relation
        // that bind sent.
        assertEquals(servers().pidOf("13914000014"), requests.get(0).requestpid);
        assertEquals("妈妈", requests.get(0).relation);
    }

    @Test
    public void robotGoesOffline_theHomeHeaderSaysSo() throws Exception {
        MainActivityNew main = withRobot("13914000015", "140015");
        android.widget.TextView state = main.findViewById(R.id.mainpage_line_status_top_text);
        servers().robot("140015").setOnline(false);
        // Both the static online flag and the home header text have to change; the header reads 离线
        // while the robot is offline and 在线 once it is back online.
        assertTrue(waitUntil(() -> !MyApp.s_isCurrentToyOnline && "离线".equals(state.getText().toString()), 10000));
        servers().robot("140015").setOnline(true);
        assertTrue(waitUntil(() -> MyApp.s_isCurrentToyOnline && "在线".equals(state.getText().toString()), 10000));
    }

    @Test
    public void commonNotification_isShownAndBroadcast() throws Exception {
        MainActivityNew main = withRobot("13914000016", "140016");
        List<String> heard = new ArrayList<String>();
        // Registered before the push so the broadcast cannot be missed; heard is appended to only
        // by this receiver.
        app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new android.content.IntentFilter("history_guji"));
        // The server sends this phone a notification whose type is history_guji; the app is
        // expected to both post it and broadcast it under that action.
        servers().notify("13914000016", "history_guji", "宝宝今天的轨迹已更新");
        assertTrue(notified("宝宝今天的轨迹已更新"));
        assertTrue(waitUntil(() -> heard.contains("history_guji"), 5000));
        // the home grid's 成长记录 shows its badge
        ArrayList<View> label = new ArrayList<View>();
        // Finds the label by its text, then walks up the parents to the MainPageFunCombindBtn that
        // contains it; a missing label, or no such ancestor, ends in an exception rather than a
        // false assert.
        main.getWindow().getDecorView().findViewsWithText(label, "成长记录", View.FIND_VIEWS_WITH_TEXT);
        View button = label.get(0);
        while (!(button instanceof MainPageFunCombindBtn)) {
            button = (View) button.getParent();
        }
        assertEquals(View.VISIBLE, button.findViewById(R.id.red2).getVisibility());
    }

    @Test
    public void sameAccountLogsInOnAnotherPhone_thisOneIsSentToLoginPage() throws Exception {
        MainActivityNew main = withRobot("13914000017", "140017");
        // the other phone runs the app's own TCP service, with another imei
        ParentTcpService other = Robolectric.buildService(ParentTcpService.class).create().get();
        ITcpService svc = ITcpService.Stub.asInterface(other.onBind(new Intent(app(), ParentTcpService.class)));
        // The other phone's callback does nothing, since only this phone's reaction is checked.
        svc.setCallback(new ITcpServiceCallback.Stub() {
            @Override
            public void onReceive(int mt, int st, String desc, byte[] bin, String tag, boolean push) {
            }

            @Override
            public void onNetworkError(int what, String desc) {
            }
        });
        // The token is the current Unix time in seconds, and epwd is MD5 of MD5(password) followed
        // by the token; for example, token "123" gives MD5(MD5("secret1") + "123").
        String token = "" + System.currentTimeMillis() / 1000;
        JSONObject login = new JSONObject();
        login.put("name", "13914000017");
        login.put("epwd", Utils.stringToMD5(Utils.stringToMD5("secret1") + token));
        login.put("token", token);
        // An imei different from this phone's is what makes this a login from another device.
        login.put("imei", "another-phone");
        svc.login(login.toString());

        // The kick notice starts with this phrase and may continue with more text, hence
        // startsWith.
        assertTrue(waitUntil(() -> notifications().stream().anyMatch(t -> t.startsWith("您的账号已在其他设备登录")), 10000));
        // Drains the started activities in order until LoginPage turns up; activities started
        // earlier, such as those from register, are skipped, and null means LoginPage was never
        // started.
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null && !LoginPage.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("LoginPage was not opened", next);
        // After the kick this phone is logged out with auto-login off, so a restart would not sign
        // it back in.
        assertFalse(MyApp.isLogined());
        assertFalse(Pref.getAutoLogin(app()));
        other.onDestroy();
    }

    /** The row of the member list that shows this text. */
    private static android.view.View row(android.support.v7.widget.RecyclerView rv, String text) {
        // A one-element array lets the lambda hand out the row it found; waitUntil retries for up
        // to 10 s because the rows appear only after the list binds, and null is returned on
        // timeout.
        android.view.View[] hit = new android.view.View[1];
        waitUntil(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (shows(rv.getChildAt(i), text)) {
                    hit[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000);
        return hit[0];
    }

    /**
     * Depth-first search that is true when v or any descendant is a TextView whose text matches
     * exactly, so "13914000019" does not match the row that shows "13914000019(申请加入)".
     */
    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void adminApprovesThenRemovesAMemberWhoIsAway_theMemberIsToldAtTheNextLogin() throws Exception {
        withRobot("13914000018", "140018");
        registerAnother("13914000019");
        // The second account asks to join the admin's robot while the admin is logged out.
        bind("140018"); // a join request to the admin
        Harness.run(1000);

        Pref.setAutoLogin(app(), false);
        // The admin logs back in through the login page and opens member management from the home
        // grid.
        MainActivityNew admin = Harness.login("13914000018", "secret1");
        Harness.openHomeItem(admin, "成员管理");
        com.mitenia.parentclient.activity.MemberManagerActivity members =
                Harness.next(admin, com.mitenia.parentclient.activity.MemberManagerActivity.class);
        android.support.v7.widget.RecyclerView rv = members.findViewById(R.id.recycler_view);
        // Approves the pending row; afterwards the same member is listed under the plain phone
        // number, and that row's more menu offers ending the relationship.
        assertTrue(row(rv, "13914000019(申请加入)").findViewById(R.id.member_approval).performClick());
        assertNotNull(row(rv, "13914000019"));
        assertTrue(row(rv, "13914000019").findViewById(R.id.member_more_icon).performClick());
        assertTrue(shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.parentzone_popmenu_dismiss_relationship).performClick());
        // Gives the server time to queue both the approval and the removal for the absent member.
        Harness.run(1500);

        Pref.setAutoLogin(app(), false);
        // The member logs in by typing into the login page; approval and removal are each awaited
        // by their own notification text.
        LoginPage login = Harness.next(Harness.launch(), LoginPage.class);
        Harness.type(login, R.id.login_user_edit, "13914000019");
        Harness.type(login, R.id.login_pwd_edit, "secret1");
        Harness.click(login, R.id.login_btn);
        assertTrue(notified("管理员已同意您加入 140018"));
        assertTrue(notified("您已被管理员移出 140018"));
    }
}
