/*
 * Robolectric tests for the family side of a robot. One account adds a robot, a second account
 * asks to bind it, and the first account approves the request in the member list. The tests then
 * change a member's rights, remove the member, hand over the admin role, and check the refusals
 * that follow. family() chains the other static helpers in that order and returns the admin's
 * member screen still open. logout() and stop() pause and stop the screens left behind, and row()
 * and has() find a member row by exact text, polling the list until that row appears.
 */
package com.mitenia.parentclient.activity;

import static com.mitenia.parentclient.Harness.click;
import static com.mitenia.parentclient.Harness.next;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.toast;
import static com.mitenia.parentclient.Harness.type;
import static com.mitenia.parentclient.Harness.waitToast;
import static com.mitenia.parentclient.Harness.waitUntil;
import static com.mitenia.parentclient.activity.RobotSettingsJobsTest.confirm;
import static com.mitenia.parentclient.activity.RobotSettingsJobsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Family members and their rights (MemberManagerActivity), with the parts of binding a robot,
 * the child's profile and unbinding that need a second parent: binding a robot someone else
 * administers, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    /**
     * Hands cleanup to Harness.endProcess after every test.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /** 设置 → 退出 → 确定: back to LoginPage; the screens left behind are stopped, as the system does. */
    static void logout(MainActivityNew main) {
        SettingsPage settings = openSettings(main);
        click(settings, R.id.settings_quit);
        confirm();
        // The login screen is taken as the one started from the settings screen.
        LoginPage login = next(settings, LoginPage.class);
        stop(settings, main, login); // and the user leaves the app
    }

    /**
     * Pauses, then stops, each given activity in argument order, the order the platform uses when
     * a screen is covered; with no arguments nothing happens.
     */
    static void stop(Activity... covered) {
        for (Activity a : covered) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
    }

    /** The row (a child of the member list) that shows this text, once the list shows it. */
    static View row(RecyclerView rv, String text) {
        // A one-slot array lets the polling lambda hand back the view it found.
        View[] hit = new View[1];
        waitUntil(() -> {
            // Cleared on every poll, so a row seen in an earlier round but since rebound to other
            // text isn't returned.
            hit[0] = null;
            // Only the list's current children are searched, so a row the list hasn't created yet
            // isn't found until it does; the loop stops at the first match.
            for (int i = 0; i < rv.getChildCount() && hit[0] == null; i++) {
                if (has(rv.getChildAt(i), text)) {
                    hit[0] = rv.getChildAt(i);
                }
            }
            return hit[0] != null;
        }, 10000);
        // Null when nothing matched within 10 s; row doesn't fail by itself, so callers assert on
        // the result.
        return hit[0];
    }

    /**
     * Depth-first over v and its descendants, true at the first TextView whose whole text equals
     * text; 13910000081 does not match a row showing 13910000081(申请加入).
     */
    static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the 成员管理 item of the home grid and returns the member screen started from main.
     */
    static MemberManagerActivity openMembers(MainActivityNew main) {
        Harness.openHomeItem(main, "成员管理");
        return next(main, MemberManagerActivity.class);
    }

    /**
     * The admin adds the robot; the second parent asks to bind it (as 妈妈) and is told to wait;
     * the admin logs in, approves the request in 成员管理, and stays logged in there.
     */
    static MemberManagerActivity family(String toyid, String admin, String mum) {
        // The second argument is built from the id: 100080 gives 861391001000800, fifteen digits
        // like the literal ones in the other tests.
        servers().addRobot(toyid, "86139100" + toyid + "0");
        // The password comes from the phone number: for 13910000080, substring(7) is 0080, so the
        // password is pw0080; login below uses the same rule.
        MainActivityNew first = Harness.register(admin, "pw" + admin.substring(7));
        Harness.addRobot(first, toyid, "小雨");
        logout(first);

        MainActivityNew m = Harness.register(mum, "pw" + mum.substring(7));
        ToyInfoPage page = ToyInfoJobsTest.openAddPage(m);
        page.findViewById(R.id.toyinfo_toyid_edit).requestFocus();
        type(page, R.id.toyinfo_toyid_edit, toyid);
        page.findViewById(R.id.toyinfo_childname_edit).requestFocus(); // leaving the id field checks it
        assertTrue(waitUntil(() -> "小雨".equals(((TextView) page.findViewById(R.id.toyinfo_childname_edit)).getText().toString()), 10000));
        assertFalse(page.findViewById(R.id.toyinfo_childname_edit).isEnabled()); // the admin's data
        // Relation index 1; the first test reads it back as 孩子的妈妈.
        ToyInfoJobsTest.pickRelation(page, 1);
        click(page, R.id.toyinfo_submit);
        // The latest toast is the failure message, so a refusal shows in the report instead of a
        // bare timeout.
        assertTrue(toast(), waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请等待该机器人的管理员通过验证".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000));
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Dismissing the wait dialog leads from the add page to a main screen, from which this
        // account then logs out.
        MainActivityNew waiting = next(page, MainActivityNew.class);
        // The add page and the first main screen are covered now, so both are paused and stopped.
        stop(page, m);
        logout(waiting);

        MainActivityNew am = Harness.login(admin, "pw" + admin.substring(7));
        MemberManagerActivity members = openMembers(am);
        RecyclerView rv = members.findViewById(R.id.recycler_view);
        // A pending request shows as the phone number followed by (申请加入).
        View request = row(rv, mum + "(申请加入)");
        assertTrue("no join request shown", request != null);
        assertTrue(request.findViewById(R.id.member_approval).performClick());
        // has() matches whole texts, so this succeeds only once a row shows the bare number, that
        // is after approval; row() itself waits up to 10 s within each poll.
        assertTrue(waitUntil(() -> row(rv, mum) != null, 10000)); // now a member
        return members;
    }

    @Test
    public void approveAJoinRequestThenSetRightsAndRemoveTheMember() {
        MemberManagerActivity members = family("100080", "13910000080", "13910000081");
        RecyclerView rv = members.findViewById(R.id.recycler_view);
        View mum = row(rv, "13910000081");
        assertEquals("孩子的妈妈", ((TextView) mum.findViewById(R.id.member_item_name)).getText().toString());
        // parent_db is the 点播 right; it starts checked for the new member.
        CheckBox play = mum.findViewById(R.id.parent_db);
        assertTrue(play.isChecked());
        assertTrue(play.performClick()); // 点播 off
        // Gives the change time to reach the server before the app is launched again.
        Harness.run(1000);

        // A new launch builds the list from the server, so the unchecked box below shows the
        // change was saved and not only displayed.
        MainActivityNew main = next(Harness.launch(), MainActivityNew.class); // read back from the server
        MemberManagerActivity again = openMembers(main);
        RecyclerView rv2 = again.findViewById(R.id.recycler_view);
        View mum2 = row(rv2, "13910000081");
        assertFalse(((CheckBox) mum2.findViewById(R.id.parent_db)).isChecked());
        // Only 点播 was turned off; the chat right is unchanged.
        assertTrue(((CheckBox) mum2.findViewById(R.id.parent_chat)).isChecked());

        assertTrue(mum2.findViewById(R.id.member_more_icon).performClick());
        // The more icon opens a popup; the application's latest popup window holds its menu.
        PopupWindow menu = shadowOf(Harness.app()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(R.id.parentzone_popmenu_dismiss_relationship).performClick());
        // Removing the relationship drops the member's row, while the admin's row stays.
        assertTrue(waitUntil(() -> !has(rv2, "13910000081"), 10000));
        assertTrue(has(rv2, "13910000080"));
    }

    @Test
    public void transferAdminAndTheRefusalsThatFollow() {
        MemberManagerActivity members = family("100082", "13910000082", "13910000083");
        // rv is the list of the member screen that family() left open; it is used again after the
        // transfer below.
        RecyclerView rv = members.findViewById(R.id.recycler_view);
        // A fresh main screen for the admin, from which settings are opened.
        MainActivityNew main = next(Harness.launch(), MainActivityNew.class);

        // the admin cannot leave a robot that still has members
        SettingsPage settings = openSettings(main);
        click(settings, R.id.toy_settings_robot_binding);
        confirm();
        // Unbinding is refused while the robot still has another member.
        assertTrue(toast(), waitToast("解除绑定失败！"));

        assertTrue(row(rv, "13910000083").findViewById(R.id.member_more_icon).performClick());
        PopupWindow menu = shadowOf(Harness.app()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(R.id.parentzone_popmenu_tranfer_authority).performClick());
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // s_isAdmin turning false shows the transfer was accepted.
        assertTrue(waitUntil(() -> !MyApp.s_isAdmin, 10000));
        View mum = row(rv, "13910000083");
        // The admin mark now shows on the second parent's row.
        assertEquals(View.VISIBLE, mum.findViewById(R.id.member_isadmin).getVisibility());

        // no longer the admin: the child's profile can't be changed
        assertTrue(waitUntil(() -> main.findViewById(R.id.main_edit).isShown(), 10000));
        click(main, R.id.main_edit);
        ToyInfoPage edit = next(main, ToyInfoPage.class);
        // Opening the profile already warns, and the edit is still refused when submitted.
        assertEquals("您不是该机器人的管理员,无法修改资料!", toast());
        type(edit, R.id.toyinfo_childname_edit, "小雪");
        click(edit, R.id.toyinfo_submit);
        assertTrue(toast(), waitToast("资料提交出错，您不是该机器人的管理员！"));
    }
}
