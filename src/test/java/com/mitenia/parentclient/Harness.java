package com.mitenia.parentclient;

import static org.junit.Assert.assertEquals;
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
        assertEquals("登录成功", toast());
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
        assertEquals("注册成功", toast());
        return main;
    }
}
