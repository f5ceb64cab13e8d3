/*
 * Exercises ToyInfoPage in both its modes: adding a robot from the no-robot header entry, by typed
 * id or scanned code, and editing the child's profile from the home screen. The helpers each work
 * one part of the page. openAddPage reaches it, scan returns a QR result through the
 * activity-result path, pickBirthday and pickRelation answer the picker dialogs, and idField reads
 * the robot id box the page fills in. Tests check toasts, the current robot id stored through Pref
 * under MyApp.s_pid, and whether the page finishes.
 */
package com.mitenia.parentclient.activity;

import static com.mitenia.parentclient.Harness.click;
import static com.mitenia.parentclient.Harness.next;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.toast;
import static com.mitenia.parentclient.Harness.type;
import static com.mitenia.parentclient.Harness.waitToast;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

/** Adding or binding a robot, and editing the child's profile (ToyInfoPage). */
@RunWith(RobolectricTestRunner.class)
public class ToyInfoJobsTest {

    /**
     * Runs after every test, failed ones included, so state left by one test is handed to
     * Harness.endProcess before the next starts.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }


    /** The header's "无机器人" entry of a user without a robot opens ToyInfoPage in add mode. */
    static ToyInfoPage openAddPage(MainActivityNew main) {
        // The entry is only there once the home screen knows the user has no robot; isShown also
        // rules out a view that exists but is hidden.
        assertTrue(waitUntil(() -> main.findViewById(R.id.main_no_toy) != null
                && main.findViewById(R.id.main_no_toy).isShown(), 10000));
        click(main, R.id.main_no_toy);
        return next(main, ToyInfoPage.class);
    }

    static void pickBirthday(ToyInfoPage page) {
        click(page, R.id.toyinfo_child_birthday);
        // datePicker is a field of the page; confirming takes the date it shows, and any date
        // satisfies the birthday check.
        assertTrue(page.datePicker.findViewById(R.id.add_toy_datepick_queding).performClick());
    }

    static void pickRelation(ToyInfoPage page, int index) {
        click(page, R.id.toyinfo_child_relation);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.add_toy_member_lv);
        // Clicks by position only, with no row view and id 0; index 6 is the "其他" entry that opens
        // a free-text dialog.
        lv.performItemClick(null, index, 0);
    }

    /** Delivers what QRCodeActivity read from the camera, as the system hands its result back. */
    static void scan(ToyInfoPage page, String code) {
        // The scan button must start QRCodeActivity for a result; the code is then returned with
        // RESULT_OK under the "result_string" extra.
        click(page, R.id.qr_code_scan);
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result_string", code));
    }

    static String idField(ToyInfoPage page) {
        // The robot id box is where a scan or a server lookup writes the id it found.
        return ((EditText) page.findViewById(R.id.toyinfo_toyid_edit)).getText().toString();
    }

    @Test
    public void addFreeRobotByTypedIdMakesYouAdmin() {
        servers().addRobot("100020", "861391000000020");
        MainActivityNew main = Harness.register("13910000020", "pw0020");
        // Harness.addRobot runs the whole add flow, after which the typed robot is this user's
        // current robot.
        Harness.addRobot(main, "100020", "小明");
        assertEquals("100020", Pref.getCurrentToyidWithPid(main, MyApp.s_pid));
    }

    @Test
    public void addRobotByScannedCode() {
        servers().addRobot("100021", "861391000000021");
        MainActivityNew main = Harness.register("13910000021", "pw0021");
        ToyInfoPage page = openAddPage(main);
        scan(page, "861391000000021"); // the 15-digit IMEI is looked up on the server
        // The IMEI is looked up on the server, so the id box fills in asynchronously.
        assertTrue(waitUntil(() -> "100021".equals(idField(page)), 10000));
        type(page, R.id.toyinfo_childname_edit, "小兰");
        pickBirthday(page);
        pickRelation(page, 1);
        click(page, R.id.toyinfo_submit);
        // The last toast is the failure message, so an unexpected reply is visible in the output.
        assertTrue(toast(), waitToast("添加机器人成功，您已自动成为该机器人的管理员"));
        assertEquals("100021", Pref.getCurrentToyidWithPid(main, MyApp.s_pid));
    }

    @Test
    public void scannedCodesOfEveryKind() {
        servers().addRobot("100022", "861391000000022");
        ToyInfoPage page = openAddPage(Harness.register("13910000022", "pw0022"));
        scan(page, "391000000022"); // 12 characters: the serial number without "vkkv"
        assertTrue(waitUntil(() -> "100022".equals(idField(page)), 10000));
        // A link with a tid parameter gives the id directly: the id box is checked without
        // waiting, so no server lookup is expected.
        scan(page, "http://robot.example/bind?tid=100099&x=1");
        assertEquals("100099", idField(page));
        scan(page, "860000000000033"); // robot 100003 is not activated
        assertTrue(waitToast("机器人尚未激活"));
        // A 15-digit code the server does not know is rejected with a toast.
        scan(page, "869999999999999");
        assertTrue(waitToast("无效的设备号"));
        // A code of no known form opens a dialog that suggests typing the id by hand.
        scan(page, "hello");
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.textview);
        assertEquals("无效的设备二维码, 请尝试手动输入机器人ID进行绑定", msg.getText().toString());
    }

    @Test
    public void addRobotChecksEveryField() {
        ToyInfoPage page = openAddPage(Harness.register("13910000023", "pw0023"));
        // Each empty required field is reported in turn: robot id, child's name, birthday, then
        // relation, one per submit.
        click(page, R.id.toyinfo_submit);
        assertEquals("机器人ID不能为空", toast());
        type(page, R.id.toyinfo_toyid_edit, "555555");
        click(page, R.id.toyinfo_submit);
        assertEquals("孩子名字不能为空", toast());
        type(page, R.id.toyinfo_childname_edit, "小华");
        click(page, R.id.toyinfo_submit);
        assertEquals("孩子生日不能为空", toast());
        pickBirthday(page);
        click(page, R.id.toyinfo_submit);
        assertEquals("与孩子关系不能为空", toast());

        pickRelation(page, 6); // 其他: a free text that must be Chinese
        Dialog other = ShadowDialog.getLatestDialog();
        // Confirming the free-text relation empty is refused before anything else is checked.
        assertTrue(other.findViewById(R.id.add_toy_member_qita_queding).performClick());
        assertEquals("内容不能为空", toast());
        ((EditText) other.findViewById(R.id.add_toy_member_qita_edittext)).setText("舅舅!");
        // "舅舅!" is refused for its '!', while plain "舅舅" passes and becomes the relation shown.
        assertTrue(other.findViewById(R.id.add_toy_member_qita_queding).performClick());
        assertEquals("只能输入汉字", toast());
        ((EditText) other.findViewById(R.id.add_toy_member_qita_edittext)).setText("舅舅");
        assertTrue(other.findViewById(R.id.add_toy_member_qita_queding).performClick());
        assertEquals("舅舅", ((TextView) page.findViewById(R.id.toyinfo_child_relation)).getText().toString());

        click(page, R.id.toyinfo_submit); // no robot has the id 555555
        assertTrue(waitToast("您输入的机器人ID有误，请前往机器人设置界面中查看"));
    }

    @Test
    public void editChildProfile() {
        servers().addRobot("100024", "861391000000024");
        Harness.addRobot(Harness.register("13910000024", "pw0024"), "100024", "小军");
        // The app is launched again so the home screen shows the bound robot's child and the edit
        // button.
        MainActivityNew main = next(Harness.launch(), MainActivityNew.class); // the app opened again
        assertTrue(waitUntil(() -> "小军".equals(((TextView) main.findViewById(R.id.mainpage_top_child_name)).getText().toString()), 10000));
        // The edit button opens ToyInfoPage filled with the current robot's id and child's name.
        click(main, R.id.main_edit);
        ToyInfoPage page = next(main, ToyInfoPage.class);
        assertEquals("100024", idField(page));
        assertEquals("小军", ((EditText) page.findViewById(R.id.toyinfo_childname_edit)).getText().toString());
        type(page, R.id.toyinfo_childname_edit, "小军军");
        click(page, R.id.toyinfo_submit);
        assertTrue(toast(), waitToast("修改资料成功"));
        // A successful edit closes the page.
        assertTrue(page.isFinishing());

        // A fresh launch loads the profile again, so the new name shows it was stored on the
        // server.
        MainActivityNew again = next(Harness.launch(), MainActivityNew.class);
        assertTrue(waitUntil(() -> "小军军".equals(((TextView) again.findViewById(R.id.mainpage_top_child_name)).getText().toString()), 10000));
    }
}
