/*
 * Checks that the push channel picked by Build.BRAND stores a token and routes incoming messages.
 * Each test overwrites BRAND and launches to LoginPage so that channel registers. It waits for the
 * token prefix the channel writes to Pref, pushes a message through the channel and asserts which
 * activity or notification follows. It then registers a fresh account, relaunches, and waits until
 * the server's push target for that phone equals the brand, a slash and the stored token.
 */
package com.mitenia.parentclient.receiver;

import static com.mitenia.parentclient.Harness.app;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.huawei.hms.support.api.push.HuaweiPush;
import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.activity.LauncherActivity;
import com.mitenia.parentclient.activity.LoginPage;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.service.daemon.UmengNotificationService;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.PushHelper;
import com.tencent.avsdk.activity.ParentStartContextActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** The push receivers PushHelper picks by the phone's brand (Xiaomi, Huawei, else Umeng). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverJobsTest {
    /**
     * Read when the test instance is built, before any test overwrites BRAND, so endProcess can
     * put back the runner's own value.
     */
    private final String brand = Build.BRAND;

    /** A new process: nobody is logged in yet (the JVM keeps MyApp's statics from earlier tests). */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(MyApp.class, "s_isLogined", false);
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        // Without this, the brand set by one test would still be in Build for the next test in the
        // same JVM.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        Harness.endProcess();
    }

    /** The activity of cls the app was asked to start (from outside an activity), or null. */
    private static Intent started(Class<?> cls) {
        // A one-slot array, because the lambda below may not assign to a local variable of this
        // method.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent it;
            // getNextStartedActivity removes each intent it returns, so starts of other classes
            // are consumed here and lost to later calls; the poll repeats until a match or until
            // 5000 ms pass.
            while ((it = shadowOf(app()).getNextStartedActivity()) != null) {
                if (it.getComponent() != null && cls.getName().equals(it.getComponent().getClassName())) {
                    found[0] = it;
                    return true;
                }
            }
            return false;
        }, 5000);
        // Stays null when no matching start appeared before the wait ended.
        return found[0];
    }

    /** The account's next start logs in by itself and names the push service and token. */
    private static void registerAndRestart(String phone) {
        Harness.register(phone, "secret1");
        Harness.launch();
    }

    @Test
    public void xiaomiPhone_tokenGoesWithTheLogin_inviteOpensTheLauncher() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        Harness.next(Harness.launch(), LoginPage.class); // LoginPage registers with MiPush
        // The test relies on the MiPush path storing its token with the prefix "mi-".
        assertTrue(waitUntil(() -> Pref.getPushToken(app()).startsWith("mi-"), 5000));

        MiPushMessage invite = new MiPushMessage();
        invite.setPassThrough(1);
        invite.setContent("{\"param\":\"toy_send_invite\",\"action\":\"video_chat\"}");
        assertTrue(MiPushClient.deliverMessage(app(), invite, false));
        assertNotNull("the launcher was not opened", started(LauncherActivity.class));

        registerAndRestart("13914000021");
        // Read after the restart, so the expected target uses the token the relaunched app holds,
        // e.g. "Xiaomi/" followed by the "mi-" token.
        String xiaomi = "Xiaomi/" + Pref.getPushToken(app());
        // The target reaches the server only after the automatic login, so it is polled for up to
        // 5000 ms.
        assertTrue(waitUntil(() -> xiaomi.equals(servers().pushTarget("13914000021")), 5000));
    }

    @Test
    public void huaweiPhone_tokenGoesWithTheLogin_clickedInviteOpensTheCallInItsRoom() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
        PushHelper.safeHuaWeiInit(app()); // what MyApp's start does on this phone
        Harness.next(Harness.launch(), LoginPage.class); // the launcher asks HMS for the token
        assertTrue(waitUntil(() -> Pref.getPushToken(app()).startsWith("hw-"), 5000));

        // The payload is plain UTF-8 text rather than JSON, and it must still open the launcher.
        assertTrue(HuaweiPush.sendPushMsg(app(), "宝宝想跟你视频通话".getBytes(StandardCharsets.UTF_8)));
        assertNotNull("the launcher was not opened", started(LauncherActivity.class));

        // Notification id 7 with a JSON payload; roomid and chat_toyid must come through as extras
        // of the call intent, as checked below.
        assertTrue(HuaweiPush.clickNotification(app(), 7, "{\"roomid\":52001,\"is_monitor_mode\":false,"
                + "\"emsg\":\"toy_send_invite\",\"chat_toyid\":\"140021\"}"));
        Intent call = started(ParentStartContextActivity.class);
        assertNotNull("the call screen was not opened", call);
        // A default of 0 for a missing extra makes the assertion fail rather than pass by
        // accident.
        assertEquals(52001, call.getIntExtra("roomid", 0));
        assertEquals("140021", call.getStringExtra("chat_toyid"));

        registerAndRestart("13914000022");
        String huawei = "HUAWEI/" + Pref.getPushToken(app());
        assertTrue(waitUntil(() -> huawei.equals(servers().pushTarget("13914000022")), 5000));
    }

    @Test
    public void otherPhone_umengMessageWhileLoggedOut_notifiesOrOpensTheLauncher() {
        // A brand that is neither Xiaomi nor HUAWEI, so the Umeng path is taken.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
        Harness.next(Harness.launch(), LoginPage.class);

        umeng("{\"body\":{\"title\":\"小智\",\"text\":\"机器人电量低\"}}");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects a message that is not a call invite to be posted under notification id
        // 101, with its title and text copied from body.
        assertTrue(waitUntil(() -> shadowOf(nm).getNotification(101) != null, 5000));
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("机器人电量低", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("小智", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Same title as before; only the text differs, and this text must open the launcher
        // instead of posting a notification.
        umeng("{\"body\":{\"title\":\"小智\",\"text\":\"宝宝想跟你视频通话\"}}");
        assertNotNull("the launcher was not opened", started(LauncherActivity.class));
    }

    /** The Umeng channel starts the app's service with the message JSON in "body". */
    private static void umeng(String json) {
        Intent intent = new Intent(app(), UmengNotificationService.class).putExtra("body", json);
        // Drives the service directly through create and one startCommand (flags 0, start id 1)
        // instead of going through startService.
        Robolectric.buildService(UmengNotificationService.class, intent).create().startCommand(0, 1);
    }
}
