/*
 * Robolectric tests that drive the app's sign-in flows the way a user would, through the Harness
 * helpers: automatic login, permissions, password login, the agreement dialog, registration with
 * and without an avatar, password reset and change, and logout. Each step checks a toast, the next
 * screen and values saved in Pref, and SMS codes and account ids are read back from the shared
 * servers() object. forward opens the next screen and moves the screens behind it through pause,
 * stop and destroy, so only the front screen handles replies. endProcess runs after every test to
 * reset the app's statics.
 */
package com.mitenia.parentclient.activity;

import static com.mitenia.parentclient.Harness.click;
import static com.mitenia.parentclient.Harness.next;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.MainPageFunCombindBtn;
import com.mitenia.parentclient.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Getting in and the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** After a login the next start logs in by itself and opens the main screen. */
    @Test
    public void startLogsInByItselfAfterALogin() {
        // Registering leaves the account logged in, and that login is what sets the auto-login
        // flag checked next.
        Harness.register("13909000101", "secret1");
        assertTrue(Pref.getAutoLogin(Harness.app()));
        // Start requests from the registration run are still queued, so they are dropped first and
        // the next wait sees only what the new launcher starts.
        drainStarted();
        LauncherActivity again = Harness.launch();
        forward(again, MainActivityNew.class);
        assertTrue(again.isFinishing());
    }

    /** Refused permissions show the dialog; granted in the settings, the start goes on; 取消 quits. */
    @Test
    public void startAsksForPermissions() {
        // Only the servers are started. Unlike Harness.launch, no permissions are granted, so the
        // launcher has to ask for them.
        servers();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(launcher).getLastRequestedPermission();
        assertNotNull(req);
        // One PERMISSION_DENIED per requested permission acts as the user refusing every one of
        // them.
        int[] denied = new int[req.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        launcher.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请到先对应用授权", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE); // 确认
        // The for-result queue also holds the permission request itself, so entries are skipped
        // until the app-details settings intent. If it never appears, the loop ends in a
        // NullPointerException.
        ShadowActivity.IntentForResult settings = shadowOf(launcher).getNextStartedActivityForResult();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction())) {
            settings = shadowOf(launcher).getNextStartedActivityForResult(); // past the permission request
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // In the app's settings the user grants every permission that can be granted at run time.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // The result code is RESULT_CANCELED, as when the user leaves the settings screen with
        // back. The test expects the start to continue anyway because the permissions are now
        // granted.
        shadowOf(launcher).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        forward(launcher, LoginPage.class);

        // CAMERA is revoked so that the second launcher has something to request again.
        shadowOf(Harness.app()).denyPermissions(Manifest.permission.CAMERA);
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        req = shadowOf(second).getLastRequestedPermission();
        // An empty results array is the reply Android gives when a request is interrupted. The
        // test expects the same dialog, and this time it picks the other button.
        second.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[0]);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // 取消
        assertTrue(second.isFinishing());
    }

    /** The password login, its checks and the server's refusals. */
    @Test
    public void passwordLogin() {
        // Each test uses its own phone number because servers() lives for the whole JVM, so
        // accounts from earlier tests are still there.
        String phone = "13909000102";
        // logout returns the LoginPage, and the phone field is expected to be filled in with the
        // account that just left.
        LoginPage login = logout(Harness.register(phone, "secret1"));
        assertEquals(phone, ((EditText) login.findViewById(R.id.login_user_edit)).getText().toString());

        // Each case leaves only one thing wrong, so every earlier check passes and the intended
        // refusal is the one shown.
        type(login, R.id.login_user_edit, "");
        type(login, R.id.login_pwd_edit, "secret1");
        expectToast(login, R.id.login_btn, "账号不能为空");
        type(login, R.id.login_user_edit, phone);
        type(login, R.id.login_pwd_edit, "");
        expectToast(login, R.id.login_btn, "密码不能为空");
        type(login, R.id.login_user_edit, "13909000199");
        type(login, R.id.login_pwd_edit, "secret1");
        expectToast(login, R.id.login_btn, "不存在的用户");
        type(login, R.id.login_user_edit, phone);
        type(login, R.id.login_pwd_edit, "wrong12");
        expectToast(login, R.id.login_btn, "密码错误");
        // A wrong password also clears the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.login_pwd_edit)).getText().toString());

        type(login, R.id.login_pwd_edit, "secret1");
        expectToast(login, R.id.login_btn, "登录成功");
        forward(login, MainActivityNew.class);
        assertTrue(Pref.getAutoLogin(Harness.app()));
        assertEquals(phone, Pref.getCurrentUsername(Harness.app()));
        // Pref stores the Utils.stringToMD5 hash of the password rather than the text that was
        // typed.
        assertEquals(Utils.stringToMD5("secret1"), Pref.getCurrentUserPassword(Harness.app()));
    }

    /** The agreement dialog on first run, its two pages, 暂不使用 and 同意. */
    @Test
    public void agreementDialogOnFirstRun() {
        LoginPage login = next(Harness.launch(), LoginPage.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Refusing closes LoginPage and leaves the agreement flag false, so the next launch shows
        // the dialog again.
        press(dialog, AlertDialog.BUTTON_NEGATIVE); // 暂不使用
        assertTrue(login.isFinishing());
        assertFalse(Pref.isUserAgree(Harness.app()));

        // Earlier dialogs are forgotten so that getLatestAlertDialog returns the one shown by this
        // launch.
        ShadowAlertDialog.reset();
        login = next(Harness.launch(), LoginPage.class);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户协议和隐私政策", shadowOf(dialog).getTitle().toString());
        TextView text = (TextView) shadowOf(dialog).getView();
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // getSpans does not promise any order, so the links are sorted by their start position:
        // first the registration agreement, then the privacy policy.
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        assertEquals(2, links.length);
        links[0].onClick(text);
        // assertPage waits for the web page screen that LoginPage starts and checks the URL and
        // title it was given.
        assertPage(login, "http://docs.example/agreement/app_agreement_hry.html", "用户注册协议");
        links[1].onClick(text);
        assertPage(login, "http://docs.example/agreement/agreement_hry.html", "隐私权政策");
        press(dialog, AlertDialog.BUTTON_POSITIVE); // 同意
        assertFalse(dialog.isShowing());
        assertTrue(Pref.isUserAgree(Harness.app()));
        // After agreeing, the same two pages can still be reached from the login screen's user and
        // agree views.
        click(login, R.id.user);
        assertPage(login, "http://docs.example/agreement/app_agreement_hry.html", "用户注册协议");
        click(login, R.id.agree);
        assertPage(login, "http://docs.example/agreement/agreement_hry.html", "隐私权政策");

        ShadowAlertDialog.reset();
        next(Harness.launch(), LoginPage.class);
        // With the flag saved, a third launch shows no alert dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Register with an avatar from the gallery; the account, its avatar and the login are kept. */
    @Test
    public void registerWithAvatar() throws IOException {
        String phone = "13909000108";
        // forward is used here, rather than next, so that the launcher is moved to the background
        // and does not react to replies.
        LoginPage login = forward(Harness.launch(), LoginPage.class);
        click(login, R.id.register);
        RegisterPage reg = next(login, RegisterPage.class);

        click(reg, R.id.register_icon);
        // Item index 1 of the chooser list is 相册, which picks from the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery writes the chosen, cropped picture where it was asked to.
        File picked = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // made is set only when the folder does not exist yet, so the finally block deletes only a
        // folder this test created.
        File made = picked.getParentFile().exists() ? null : picked.getParentFile();
        try {
            picked.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The result is delivered before the finally block deletes the file, so the page reads
            // the picture while it still exists.
            shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, null);
        } finally {
            picked.delete();
            if (made != null) {
                made.delete();
            }
        }

        type(reg, R.id.register_user_edit, phone);
        expectToast(reg, R.id.register_auth_code_text, "您的验证码已通过短信发送，请查收");
        type(reg, R.id.register_auth_code_edit, servers().lastCode(phone));
        type(reg, R.id.register_pwd_edit, "secret1");
        expectToast(reg, R.id.register_complete, "注册成功");
        forward(reg, MainActivityNew.class);
        assertTrue(Pref.getAutoLogin(Harness.app()));
        assertEquals(phone, Pref.getCurrentUsername(Harness.app()));
        // The server names the stored avatar after the account id that pidOf looks up by phone. A
        // non-null file proves the picture was uploaded with the registration.
        assertNotNull(servers().file("avatar-" + servers().pidOf(phone) + ".png"));
    }

    /** The register page's checks, a wrong code and an account that is taken. */
    @Test
    public void registerRules() {
        // taken is registered first so that registering it again is refused. phone is never meant
        // to become an account.
        String taken = "13909000103", phone = "13909000104";
        LoginPage login = logout(Harness.register(taken, "secret1"));
        click(login, R.id.register);
        RegisterPage reg = next(login, RegisterPage.class);

        expectToast(reg, R.id.register_auth_code_text, "手机号码不能为空");
        type(reg, R.id.register_user_edit, phone);
        type(reg, R.id.register_pwd_edit, "secret1");
        // With no code typed, the code check fires before any password check.
        expectToast(reg, R.id.register_complete, "验证码错误");
        type(reg, R.id.register_auth_code_edit, "123456");
        type(reg, R.id.register_pwd_edit, "");
        expectToast(reg, R.id.register_complete, "密码不能为空");
        // "12345" is five characters, one below the lower end of the 6 to 12 rule.
        type(reg, R.id.register_pwd_edit, "12345");
        expectToast(reg, R.id.register_complete, "密码不能小于6位或者大于12位");

        expectToast(reg, R.id.register_auth_code_text, "您的验证码已通过短信发送，请查收");
        String code = servers().lastCode(phone);
        assertNotNull(code);
        // This picks a six-digit code that cannot equal the real one: 000001 if the server sent
        // 000000, otherwise 000000.
        type(reg, R.id.register_auth_code_edit, code.equals("000000") ? "000001" : "000000");
        type(reg, R.id.register_pwd_edit, "secret1");
        expectToast(reg, R.id.register_complete, "验证码出错");

        // The code was sent for phone, not for taken. The expected reply is still the refusal for
        // an account that already exists.
        type(reg, R.id.register_user_edit, taken);
        type(reg, R.id.register_auth_code_edit, code);
        expectToast(reg, R.id.register_complete, "账号已被注册");
        // pidOf gives 0 for a phone that has no account, so none of these attempts created one.
        assertEquals(0, servers().pidOf(phone));
    }

    /** A forgotten password is reset with an SMS code, then the new one logs in. */
    @Test
    public void resetForgottenPassword() {
        String phone = "13909000105";
        LoginPage login = logout(Harness.register(phone, "secret1"));
        click(login, R.id.forget_password);
        FindPsdPage find = next(login, FindPsdPage.class);
        // FindPsdPage is expected to open with the login screen's phone already filled in.
        assertEquals(phone, ((EditText) find.findViewById(R.id.find_psd_user_edit)).getText().toString());

        expectToast(find, R.id.find_psd_auth_code_text, "您的验证码已通过短信发送，请查收");
        String code = servers().lastCode(phone);
        assertNotNull(code);
        type(find, R.id.find_psd_pwd_edit, "newpass1");
        // Password reset checks in a different order from registration: an empty code is reported
        // before the password checks.
        expectToast(find, R.id.find_psd_complete, "验证码不能为空");
        type(find, R.id.find_psd_auth_code_edit, code);
        type(find, R.id.find_psd_pwd_edit, "");
        expectToast(find, R.id.find_psd_complete, "密码不能为空");
        type(find, R.id.find_psd_pwd_edit, "new1");
        expectToast(find, R.id.find_psd_complete, "密码不能小于6位或者大于12位");
        type(find, R.id.find_psd_auth_code_edit, code.equals("000000") ? "000001" : "000000");
        type(find, R.id.find_psd_pwd_edit, "newpass1");
        // With a wrong code the change is refused and the page stays open, so the retry below uses
        // the same screen.
        expectToast(find, R.id.find_psd_complete, "密码修改失败");

        type(find, R.id.find_psd_auth_code_edit, code);
        expectToast(find, R.id.find_psd_complete, "新密码已经生效");
        // Success closes FindPsdPage, so the LoginPage behind it is used directly next.
        assertTrue(find.isFinishing());

        type(login, R.id.login_pwd_edit, "secret1");
        expectToast(login, R.id.login_btn, "密码错误");
        type(login, R.id.login_pwd_edit, "newpass1");
        expectToast(login, R.id.login_btn, "登录成功");
        forward(login, MainActivityNew.class);
    }

    /** Change the password in the settings, with its checks; the new one logs in. */
    @Test
    public void changePassword() {
        String phone = "13909000106";
        SettingsPage settings = openSettings(Harness.register(phone, "secret1"));
        click(settings, R.id.settings_changepassword);
        ChangePasswordPage page = next(settings, ChangePasswordPage.class);

        expectToast(page, R.id.btn_commit_psd, "密码不能为空!");
        type(page, R.id.new_psd_edit, "newpass2");
        type(page, R.id.again_psd_edit, "newpass3");
        // The mismatch is checked before the length, which is why the next case uses two equal
        // short passwords.
        expectToast(page, R.id.btn_commit_psd, "两次输入的密码不一致！");
        type(page, R.id.new_psd_edit, "new2");
        type(page, R.id.again_psd_edit, "new2");
        expectToast(page, R.id.btn_commit_psd, "密码不能小于6位或者大于12位");
        type(page, R.id.new_psd_edit, "newpass2");
        type(page, R.id.again_psd_edit, "newpass2");
        expectToast(page, R.id.btn_commit_psd, "密码修改成功");
        assertTrue(page.isFinishing());
        // Pref now holds the new hash, so an automatic login would use the new password.
        assertEquals(Utils.stringToMD5("newpass2"), Pref.getCurrentUserPassword(Harness.app()));

        LoginPage login = quit(settings);
        type(login, R.id.login_pwd_edit, "secret1");
        expectToast(login, R.id.login_btn, "密码错误");
        type(login, R.id.login_pwd_edit, "newpass2");
        expectToast(login, R.id.login_btn, "登录成功");
        forward(login, MainActivityNew.class);
    }

    /** 退出 in the settings goes back to LoginPage, and the next start does not log in by itself. */
    @Test
    public void logOut() {
        MainActivityNew main = Harness.register("13909000107", "secret1");
        SettingsPage settings = openSettings(main);
        click(settings, R.id.settings_quit);
        // The confirmation is a custom Dialog rather than an AlertDialog, so it is reached through
        // ShadowDialog and its own view ids.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确定退出当前账号?",
                ((TextView) confirm.findViewById(R.id.textview)).getText().toString());
        // cancel only closes the dialog, and the user stays on SettingsPage.
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(settings.isFinishing());

        quit(settings);
        // This gives the logout time to reach the main screen, which is expected to finish itself.
        Harness.run(300);
        assertTrue(main.isFinishing());
        // Logging out clears the auto-login flag, which is why the launch below ends on LoginPage.
        assertFalse(Pref.getAutoLogin(Harness.app()));

        drainStarted();
        forward(Harness.launch(), LoginPage.class);
    }

    /**
     * JUnit runs this after every test, pass or fail, so no test inherits the logged-in account,
     * event bus or TCP bridge from the one before.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    // ---------------------------------------------------------------- helpers

    private static void press(AlertDialog dialog, int button) {
        // The click can post work to the main looper. Idling runs that work, so the dialog's
        // effects can be seen as soon as this returns.
        assertTrue(dialog.getButton(button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and waits for the toast with this text. */
    static void expectToast(Activity a, int id, String text) {
        // Reset first, so that a toast with the same text from an earlier step cannot satisfy the
        // wait.
        ShadowToast.reset();
        click(a, id);
        assertTrue("expected toast " + text + ", last: " + Harness.toast(),
                Harness.waitUntil(() -> shown(text), 10000));
    }

    /** Whether a toast with this text was shown since the last ShadowToast.reset(), plain or custom (CToast). */
    static boolean shown(String text) {
        // showedToast finds plain toasts. Custom toasts keep their text in content_textview, so
        // the list of shown toasts is searched as well.
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (Toast t : shadowOf(Harness.app()).getShownToasts()) {
            View v = t.getView();
            TextView tv = v == null ? null : v.findViewById(R.id.content_textview);
            if (tv != null && text.equals(tv.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the activities started so far, so that the next wait sees only new ones. */
    static void drainStarted() {
        // Each call removes one entry from the application's queue of started activities, so the
        // loop body is empty.
        while (shadowOf(Harness.app()).getNextStartedActivity() != null) {
            // drop
        }
    }

    private static void assertPage(Activity from, String url, String title) {
        // Both agreement links and both login-screen views open HistoryGuiJiActivity, and its
        // activity title tells the two pages apart.
        HistoryGuiJiActivity page = next(from, HistoryGuiJiActivity.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(title, page.getTitle().toString());
    }

    /** The main screen's 设置 entry (home function grid, not the header's) opens SettingsPage. */
    static SettingsPage openSettings(MainActivityNew main) {
        View[] item = new View[1];
        assertTrue("no 设置 on the home screen", Harness.waitUntil(() -> {
            // Harness.openHomeItem matches the grid's leftTxt ids; this instead matches any 设置
            // text inside a MainPageFunCombindBtn.
            item[0] = clickableWithText(main.getWindow().getDecorView(), "设置");
            return item[0] != null;
        }, 10000));
        // Earlier starts are dropped so that forward waits for the SettingsPage this click starts.
        drainStarted();
        Harness.run(600); // the grid ignores a tap that follows another within 500 ms
        assertTrue(item[0].performClick());
        return forward(main, SettingsPage.class);
    }

    private static View clickableWithText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            // Walking up from the text view, slot keeps the nearest view with a click listener. A
            // match counts only if a MainPageFunCombindBtn lies above, so text outside one is
            // skipped and the search goes on.
            View slot = null;
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (slot == null && p.hasOnClickListeners()) {
                    slot = p;
                }
                if (p instanceof MainPageFunCombindBtn) {
                    return slot;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = clickableWithText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 退出 in the settings, confirmed; returns the LoginPage it opens. */
    static LoginPage quit(SettingsPage settings) {
        click(settings, R.id.settings_quit);
        // commit on the confirmation dialog carries out the logout, the opposite of cancel in
        // logOut.
        ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
        return forward(settings, LoginPage.class);
    }

    /** Logs out from the main screen through the settings. */
    static LoginPage logout(MainActivityNew main) {
        return quit(openSettings(main));
    }

    /**
     * Starts the screen `from` opened and, as the system does, sends the screens behind it to the
     * background (and ends those that finished), so that only the screen in front gets the replies.
     */
    static <T extends Activity> T forward(Activity from, Class<T> cls) {
        // Harness.next builds the new activity and runs setup, which takes it through to resumed.
        T top = Harness.next(from, cls);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        List<Activity> behind = new ArrayList<>();
        // Activities are collected from every live lifecycle stage, so destroyed ones are never
        // handled twice.
        for (Stage s : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.RESTARTED, Stage.CREATED}) {
            behind.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(s));
        }
        for (Activity a : behind) {
            // The new top activity and any WXEntryActivity are left as they are.
            if (a == top || a instanceof WXEntryActivity) {
                continue;
            }
            Stage s = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
            // The calls follow Android's order. A resumed activity is paused before it is stopped,
            // so it reaches the stop step as PAUSED.
            if (s == Stage.RESUMED) {
                in.callActivityOnPause(a);
                s = Stage.PAUSED;
            }
            if (s == Stage.PAUSED || s == Stage.STARTED || s == Stage.RESTARTED) {
                in.callActivityOnStop(a);
            }
            // Only activities that have called finish are destroyed; the others stay stopped in
            // the background, as they would on a device.
            if (a.isFinishing()) {
                in.callActivityOnDestroy(a);
            }
        }
        return top;
    }
}
