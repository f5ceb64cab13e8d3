package com.mitenia.parentclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.activity.LauncherActivity;
import com.mitenia.parentclient.activity.LoginPage;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.activity.RegisterPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Servers;

/**
 * What the tests share: the stand-in servers (started once), the main looper run while the app's
 * network threads work, and the way into the app that its users take.
 */
public final class Harness {
    private static Servers servers;

    private Harness() {
    }

    /** The stand-in cloud on this machine (stubs/hosts points the app's host names at it). */
    public static synchronized Servers servers() {
        if (servers == null) {
            try {
                servers = Servers.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return servers;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app's looper and its network threads run until cond holds (or the time is up). */
    public static boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    public static void run(long ms) {
        waitUntil(() -> false, ms);
    }

    /** The user grants what LauncherActivity asks for at run time. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.SYSTEM_ALERT_WINDOW,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Waits for `from` to start an activity of type cls, and starts it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        assertTrue("no " + cls.getSimpleName() + " started by " + from.getClass().getSimpleName()
                + " (last toast: " + toast() + ")",
                waitUntil(() -> {
                    Intent it = shadowOf(from).getNextStartedActivity();
                    while (it != null && (it.getComponent() == null
                            || !cls.getName().equals(it.getComponent().getClassName()))) {
                        it = shadowOf(from).getNextStartedActivity();
                    }
                    started[0] = it;
                    return it != null;
                }, 10000));
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Starts the app from its launcher activity, with the permissions granted. */
    public static LauncherActivity launch() {
        grantPermissions();
        servers();
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
    }

    /** The text of the latest toast, plain or custom (CToast). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String s = ShadowToast.getTextOfLatestToast();
        if (s != null && !s.isEmpty()) {
            return s;
        }
        View v = t.getView();
        TextView tv = v == null ? null : v.findViewById(R.id.content_textview);
        return tv == null ? null : tv.getText().toString();
    }

    public static boolean waitToast(String text) {
        return waitUntil(() -> text.equals(toast()), 10000);
    }

    /** Starts the app and logs in through LoginPage, as a user does; returns the main screen. */
    public static MainActivityNew login(String phone, String password) {
        LauncherActivity launcher = launch();
        LoginPage login = next(launcher, LoginPage.class);
        type(login, R.id.login_user_edit, phone);
        type(login, R.id.login_pwd_edit, password);
        click(login, R.id.login_btn);
        MainActivityNew main = next(login, MainActivityNew.class);
        assertTrue(ShadowToast.showedToast("登录成功"));
        return main;
    }

    /** Registers a new account through LoginPage and RegisterPage, as a user does; returns the main screen. */
    public static MainActivityNew register(String phone, String password) {
        LoginPage login = next(launch(), LoginPage.class);
        click(login, R.id.register);
        RegisterPage reg = next(login, RegisterPage.class);
        type(reg, R.id.register_user_edit, phone);
        click(reg, R.id.register_auth_code_text);
        assertTrue(waitUntil(() -> servers().lastCode(phone) != null, 10000));
        type(reg, R.id.register_auth_code_edit, servers().lastCode(phone));
        type(reg, R.id.register_pwd_edit, password);
        click(reg, R.id.register_complete);
        MainActivityNew main = next(reg, MainActivityNew.class);
        assertTrue(ShadowToast.showedToast("注册成功"));
        return main;
    }

    /**
     * Adds a robot nobody has bound yet, as a user does: the header's 无机器人 (or 设置 → 添加机器人 when a
     * robot is already there) opens ToyInfoPage, where the id, the child's name, birthday (date dialog)
     * and relation (爸爸) are entered; returns when the server has made the user its admin.
     */
    public static void addRobot(MainActivityNew main, String toyid, String child) {
        com.mitenia.parentclient.activity.ToyInfoPage page;
        if (waitUntil(() -> main.findViewById(R.id.main_no_toy) != null && main.findViewById(R.id.main_no_toy).isShown(), 3000)) {
            click(main, R.id.main_no_toy);
            page = next(main, com.mitenia.parentclient.activity.ToyInfoPage.class);
        } else {
            openHomeItem(main, "设置");
            com.mitenia.parentclient.activity.SettingsPage settings = next(main, com.mitenia.parentclient.activity.SettingsPage.class);
            click(settings, R.id.ib_robot_add);
            page = next(settings, com.mitenia.parentclient.activity.ToyInfoPage.class);
        }
        type(page, R.id.toyinfo_toyid_edit, toyid);
        type(page, R.id.toyinfo_childname_edit, child);
        click(page, R.id.toyinfo_child_birthday);
        assertTrue(page.datePicker.findViewById(R.id.add_toy_datepick_queding).performClick());
        click(page, R.id.toyinfo_child_relation);
        android.widget.ListView relations = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.add_toy_member_lv);
        relations.performItemClick(null, 0, 0);
        click(page, R.id.toyinfo_submit);
        assertTrue(toast(), waitToast("添加机器人成功，您已自动成为该机器人的管理员"));
    }

    /** Taps the entry of the home function grid (not the header) with this label (习惯培养, 远程控制, 设置, ...). */
    public static void openHomeItem(Activity main, String label) {
        View[] hit = new View[1];
        assertTrue("no home entry " + label, waitUntil(() -> {
            hit[0] = findText(main.getWindow().getDecorView(), label);
            return hit[0] != null;
        }, 10000));
        View v = hit[0];
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        run(600); // the grid ignores a tap that follows another within 500 ms
        assertTrue(v.performClick());
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())
                && java.util.Arrays.asList(R.id.leftTxt0, R.id.leftTxt1, R.id.leftTxt2, R.id.leftTxt3).contains(v.getId())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Ends the test's "process": the test JVM keeps the app's statics from one test to the next (a
     * device would start a new process), so the account logs out and the next test gets a new event
     * bus and TCP bridge. Call it from an @After method.
     */
    public static void endProcess() throws ReflectiveOperationException {
        com.mitenia.parentclient.base.MyApp.getTcpService().logout();
        run(300);
        for (Class<?> c : new Class<?>[] {de.greenrobot.event.EventBus.class, com.mitenia.tcp.TcpServiceBridge.class,
                com.mitenia.parentclient.activity.presenter.MessagePresenter.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
