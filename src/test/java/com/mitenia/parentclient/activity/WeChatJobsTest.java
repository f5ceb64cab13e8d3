/*
 * Runs WeChat sign-in, phone binding and profile flows under Robolectric. A flow starts on
 * LoginPage or PersonalInfoPage, and the app's launch of WXEntryActivity is answered through
 * Harness.next as WeChat's reply. forward then picks up the screen that follows; enterApp
 * completes the bind box's login. SMS codes come from servers().lastCode, and code countdowns are
 * run out by idling the main looper 61 seconds. Login, settings, toast and screen-following steps
 * go through AccountJobsTest, so both classes drive them alike. Toasts are reset before an action
 * whose toast is then awaited, so an earlier toast cannot pass the check.
 */
package com.mitenia.parentclient.activity;

import static com.mitenia.parentclient.Harness.click;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.BindMobileView;
import com.mitenia.parentclient.wxapi.WXEntryActivity;
import com.mitenia.parentclient.wxapi.WxOpenControll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** WeChat login and the profile. */
@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {

    /** A new WeChat user is asked for a phone; skipped, the next WeChat login goes straight in. */
    @Test
    public void weChatLogin() {
        // No one is logged in yet, so the launch leads to LoginPage.
        LoginPage login = forward(Harness.launch(), LoginPage.class);
        click(login, R.id.weixin_login);
        // A WeChat account the server has not seen lands on the phone-binding screen.
        WXLoginBindPhone bind = signIn(login, WXLoginBindPhone.class);

        // 跳过 shows once the code countdown has run out.
        type(bind, R.id.content_phone_number, "13909000201");
        // Requesting a code starts a countdown that hides the skip button.
        expectToast(bind, R.id.get_code, "您的验证码已通过短信发送，请查收");
        assertEquals(View.GONE, bind.findViewById(R.id.skip_btn).getVisibility());
        // Idling the main looper 61 seconds runs the countdown out, as the next check confirms by
        // finding the skip button shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.skip_btn).getVisibility());
        // Cleared so the "登录成功" check below only sees toasts shown after skipping.
        ShadowToast.reset();
        click(bind, R.id.skip_btn);
        MainActivityNew main = signIn(bind, MainActivityNew.class);
        assertTrue(AccountJobsTest.shown("登录成功"));

        LoginPage again = logout(main);
        click(again, R.id.weixin_login);
        // The same WeChat account signs in again and goes straight to the home screen, with no
        // binding step.
        ShadowToast.reset();
        signIn(again, MainActivityNew.class);
        assertTrue(AccountJobsTest.shown("登录成功"));
        // The login mode is stored as "weixin", which the relaunch below relies on to log in by
        // itself.
        assertEquals("weixin", Pref.getLoginMode(Harness.app()));
        // Called before each relaunch, as in the other tests, so the forward from the new launch
        // is not matched against screens started earlier.
        AccountJobsTest.drainStarted();
        forward(Harness.launch(), MainActivityNew.class); // and it logs in by itself next time
    }

    /** The phone form's checks, a wrong code, then a new phone with a password (BindMobileView). */
    @Test
    public void bindNewPhoneToWeChatLogin() {
        String phone = "13909000202";
        LoginPage login = forward(Harness.launch(), LoginPage.class);
        click(login, R.id.weixin_login);
        WXLoginBindPhone bind = signIn(login, WXLoginBindPhone.class);

        // Checks come in order: an empty phone, then a malformed one, rejected by both confirm and
        // get_code, then a missing code.
        expectToast(bind, R.id.confirm, "手机号码不能为空");
        type(bind, R.id.content_phone_number, "12345");
        expectToast(bind, R.id.confirm, "输入的号码不正确");
        expectToast(bind, R.id.get_code, "输入的号码不正确");
        type(bind, R.id.content_phone_number, phone);
        expectToast(bind, R.id.confirm, "验证码不能为空");
        expectToast(bind, R.id.get_code, "您的验证码已通过短信发送，请查收");
        String code = servers().lastCode(phone);
        // Types a code sure to differ from the real one: when the real code is "000000" it types
        // "000001", otherwise "000000".
        type(bind, R.id.content_code, code.equals("000000") ? "000001" : "000000");
        expectToast(bind, R.id.confirm, "验证码错误");

        type(bind, R.id.content_code, code);
        // With the right code and no account on this phone, BindMobileView appears with the phone
        // already filled in.
        click(bind, R.id.confirm);
        BindMobileView box = bind.findViewById(R.id.bind_mobile_view);
        assertTrue(Harness.waitUntil(() -> box.getVisibility() == View.VISIBLE, 10000));
        assertEquals(phone, box.getMobile());
        type(bind, R.id.content_pwd, "secret5");
        type(bind, R.id.content_pwd_confirm, "secret6");
        ShadowToast.reset();
        box.findViewById(R.id.confirm).performClick();
        // Mismatched passwords are refused; the toast is awaited because it may come after the
        // click returns.
        assertTrue(Harness.waitUntil(() -> AccountJobsTest.shown("两次输入密码不相同"), 10000));
        type(bind, R.id.content_pwd_confirm, "secret5");
        // a number whose SMS code was not checked gets no account
        TextView number = box.findViewById(R.id.content_phone_number);
        // Swaps in a number that never got a code, to check the server refuses to create an
        // account for it.
        number.setText("13909000212");
        ShadowToast.reset();
        box.findViewById(R.id.confirm).performClick();
        Harness.next(bind, WXEntryActivity.class);
        assertTrue(Harness.waitUntil(() -> AccountJobsTest.shown("不存在的用户"), 10000));
        // pidOf gives 0 for a phone with no account, so the refusal left no account behind.
        assertEquals(0, servers().pidOf("13909000212"));
        number.setText(phone);
        ShadowToast.reset();
        box.findViewById(R.id.confirm).performClick();
        // With the verified phone back, the box logs in and shows the bound phone.
        enterApp(bind, phone);

        // The phone and the password set in the box now log in without WeChat.
        LoginPage again = logout(forward(bind, MainActivityNew.class));
        type(again, R.id.login_user_edit, phone);
        type(again, R.id.login_pwd_edit, "secret5");
        expectToast(again, R.id.login_btn, "登录成功");
        forward(again, MainActivityNew.class);
    }

    /** A phone that already has an account (BindInfoView) joins the WeChat login. */
    @Test
    public void bindRegisteredPhoneToWeChatLogin() {
        String phone = "13909000203";
        // The phone gets a password account first and is logged out, so the WeChat login finds an
        // existing account.
        LoginPage login = logout(Harness.register(phone, "secret1"));
        click(login, R.id.weixin_login);
        WXLoginBindPhone bind = signIn(login, WXLoginBindPhone.class);
        type(bind, R.id.content_phone_number, phone);
        expectToast(bind, R.id.get_code, "您的验证码已通过短信发送，请查收");
        type(bind, R.id.content_code, servers().lastCode(phone));
        click(bind, R.id.confirm);
        // For a phone that already has an account the bind info box shows its content instead of
        // the new-account form.
        View content = bind.findViewById(R.id.bind_info_box).findViewById(R.id.content_contain);
        assertTrue(Harness.waitUntil(() -> content.isShown(), 10000));
        ShadowToast.reset();
        bind.findViewById(R.id.bind_info_box).findViewById(R.id.confirm).performClick();
        enterApp(bind, phone);
        forward(bind, MainActivityNew.class);
        AccountJobsTest.drainStarted();
        // The relaunch logs in by itself on the merged account.
        MainActivityNew main = forward(Harness.launch(), MainActivityNew.class); // logs in by itself next time

        // and the phone's own account now has WeChat
        PersonalInfoPage info = profile(main);
        // The profile of the phone's account now shows a WeChat name starting "微信用户".
        assertTrue(Harness.waitUntil(() -> text(info, R.id.weixinCode).startsWith("微信用户"), 10000));
    }

    /** The profile shows the account; the avatar goes to the server; WeChat is bound and unbound. */
    @Test
    public void profileAvatarAndWeChat() throws IOException {
        String phone = "13909000204";
        PersonalInfoPage info = profile(Harness.register(phone, "secret1"));
        // The profile is fetched asynchronously; the phone and "ID：" plus the phone show once it
        // arrives, and "未绑定" means no WeChat yet.
        assertTrue(Harness.waitUntil(() -> phone.equals(text(info, R.id.phone)), 10000));
        assertEquals("ID：" + phone, text(info, R.id.id));
        assertEquals("未绑定", text(info, R.id.weixinCode));

        // avatar: camera, then crop
        click(info, R.id.changeImg);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相机
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // The camera result comes back with no data, after which the page must start the crop
        // step.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's output is a file Uri; writing a 180×180 PNG there gives the page an image to
        // upload, as a real crop would.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        int pid = servers().pidOf(phone);
        // The server stores the upload as "avatar-" plus the user's pid and ".png", so pid 7 gives
        // "avatar-7.png".
        assertTrue(Harness.waitUntil(() -> servers().file("avatar-" + pid + ".png") != null, 10000));

        // bind WeChat
        ShadowToast.reset();
        click(info, R.id.bind_weixin);
        Harness.next(info, WXEntryActivity.class);
        // Binding goes through WXEntryActivity too; the profile then shows the WeChat name.
        assertTrue(Harness.waitUntil(() -> AccountJobsTest.shown("绑定微信成功"), 10000));
        assertTrue(text(info, R.id.weixinCode).startsWith("微信用户"));

        // unbind it (confirmed)
        click(info, R.id.bind_weixin);
        // Reset after the confirm dialog opens and before it is confirmed, so only the unbind
        // reply can satisfy the check.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(Harness.waitUntil(() -> AccountJobsTest.shown("解绑微信成功"), 10000));
        assertEquals("未绑定", text(info, R.id.weixinCode));
    }

    /** A WeChat-only account binds a phone; the next start still logs in, and so does the phone. */
    @Test
    public void bindMobile() {
        // The second phone belongs to another account, so binding it later must be refused.
        String phone = "13909000205", held = "13909000206";
        LoginPage login = logout(Harness.register(held, "secret1")); // another account holds this phone
        click(login, R.id.weixin_login);
        WXLoginBindPhone bind = signIn(login, WXLoginBindPhone.class);
        // A code is requested and then skipped, so this WeChat account is made with no phone.
        type(bind, R.id.content_phone_number, "13909000295");
        click(bind, R.id.get_code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(bind, R.id.skip_btn);
        MainActivityNew main = signIn(bind, MainActivityNew.class);

        PersonalInfoPage info = profile(main);
        // A phone-less account shows "未绑定" in place of the phone.
        assertTrue(Harness.waitUntil(() -> "未绑定".equals(text(info, R.id.phone)), 10000));
        // WeChat is this account's only way in: the server refuses to unbind it
        click(info, R.id.bind_weixin);
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(Harness.waitUntil(() -> AccountJobsTest.shown("请先绑定手机号"), 10000));
        assertTrue(text(info, R.id.weixinCode).startsWith("微信用户"));

        click(info, R.id.bind_mobile);
        // Checks come in order: an empty phone and a malformed one on get_code, then a missing
        // password and a missing code on commit.
        BindMobileActivity page = forward(info, BindMobileActivity.class);
        expectToast(page, R.id.get_code, "手机号码不能为空");
        type(page, R.id.mobile_phone, "1390900");
        expectToast(page, R.id.get_code, "输入的号码不正确");
        type(page, R.id.mobile_phone, phone);
        expectToast(page, R.id.commit, "密码不能为空");
        type(page, R.id.pwd, "secret7");
        expectToast(page, R.id.commit, "验证码不能为空");
        type(page, R.id.mobile_phone, held);
        expectToast(page, R.id.get_code, "您的验证码已通过短信发送，请查收");
        type(page, R.id.code, servers().lastCode(held));
        // The other account's phone gets a code, but the server refuses to bind it.
        expectToast(page, R.id.commit, "该手机号已绑定其他账号");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // 获取验证码 again after the countdown
        type(page, R.id.mobile_phone, phone); // the form was cleared
        type(page, R.id.pwd, "secret7");
        expectToast(page, R.id.get_code, "您的验证码已通过短信发送，请查收");
        type(page, R.id.code, servers().lastCode(phone));
        // Binding succeeds with a fresh code for the free phone, and the page closes itself.
        expectToast(page, R.id.commit, "绑定手机成功");
        assertTrue(page.isFinishing());

        AccountJobsTest.drainStarted();
        // The relaunch still logs in through WeChat; after logging out, the bound phone and its
        // password log in as well.
        LoginPage again = logout(forward(Harness.launch(), MainActivityNew.class));
        type(again, R.id.login_user_edit, phone);
        type(again, R.id.login_pwd_edit, "secret7");
        expectToast(again, R.id.login_btn, "登录成功");
    }

    @Before
    public void newWeChatHandle() {
        // Runs before every test, before any login opens WeChat.
        WxOpenControll.clearShare(); // a handle left by an earlier test holds that test's app
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        // Runs after every test, failed ones included, handing teardown to Harness.endProcess.
        Harness.endProcess();
    }

    // ---------------------------------------------------------------- helpers

    /** WeChat answers the sign-in that `from` started; waits for the screen that follows. */
    private static <T extends Activity> T signIn(Activity from, Class<T> next) {
        // Harness.next takes the app's launch of WXEntryActivity as WeChat's reply; only after it
        // does the next screen start.
        Harness.next(from, WXEntryActivity.class);
        return forward(from, next);
    }

    /** The bind box's 进入 after the login: "登录成功", the phone shown, then the main screen. */
    private static void enterApp(WXLoginBindPhone bind, String phone) {
        Harness.next(bind, WXEntryActivity.class); // WeChat answers the sign-in the box asked for
        View success = bind.findViewById(R.id.bind_info_box).findViewById(R.id.bind_success);
        // The last toast is added to the failure message, so a refused login shows why.
        assertTrue("last toast: " + Harness.toast(), Harness.waitUntil(success::isShown, 10000));
        assertTrue(AccountJobsTest.shown("登录成功"));
        // The bind box's own bind_mobile view must show the phone that was bound.
        assertEquals(phone, text(bind.findViewById(R.id.bind_info_box), R.id.bind_mobile));
        AccountJobsTest.drainStarted();
        // 进入 is tapped after the started screens are drained, so the caller's forward finds the
        // home screen it starts.
        bind.findViewById(R.id.enter_app).performClick();
    }

    private static PersonalInfoPage profile(MainActivityNew main) {
        // The profile is reached from settings through the userinfo entry.
        SettingsPage settings = AccountJobsTest.openSettings(main);
        click(settings, R.id.settings_userinfo);
        return forward(settings, PersonalInfoPage.class);
    }

    private static LoginPage logout(MainActivityNew main) {
        SettingsPage settings = AccountJobsTest.openSettings(main);
        click(settings, R.id.settings_quit);
        // Quitting asks in the app's own dialog; its commit button must be tapped before LoginPage
        // starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
        return forward(settings, LoginPage.class);
    }

    private static void expectToast(Activity a, int id, String text) {
        AccountJobsTest.expectToast(a, id, text);
    }

    private static String text(Object in, int id) {
        // Looks the id up under an Activity or a View; any other object throws ClassCastException,
        // as does a view that is not a TextView.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static <T extends Activity> T forward(Activity from, Class<T> cls) {
        return AccountJobsTest.forward(from, cls);
    }
}
