package com.mitenia.parentclient.activity;

import static com.mitenia.parentclient.Harness.app;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.GridView;
import android.widget.ListView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.fragments.FragmentMainNew;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.tcp.CommunicateEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import standin.Robot;

/**
 * Screens nothing in the app starts any more (older or spare parts, declared in the manifest):
 * started as their host would, they still do their job against the servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SpareScreensTest {
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /** Registers, binds a robot of its own through the app and restarts the app on it (auto-login). */
    private static Robot withRobot(String phone, String toyid) throws Exception {
        Robot robot = servers().addRobot(toyid, "8691400" + toyid);
        MainActivityNew main = Harness.register(phone, "secret1");
        Harness.addRobot(main, toyid, "小宝"); // 无机器人 → ToyInfoPage, as a user adds one
        assertEquals(toyid, Pref.getCurrentToyidWithPid(app(), MyApp.s_pid));
        return robot;
    }

    /** Robolectric's own TabHost shadow puts tab buttons beside the TabWidget; these let TabHost work as on a phone. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    @Config(shadows = { RealTabHost.class, RealTabSpec.class })
    public void mainActivity_opensOnItsHomeTab() throws Exception {
        withRobot("13914000035", "140035");
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = page.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentMainNew);
    }

    @Test
    public void toyThirdPartyApp_listsTheRobotsApps() throws Exception {
        withRobot("13914000031", "140031");
        ToyThirdPartyApp page = Robolectric.buildActivity(ToyThirdPartyApp.class).setup().get();
        ListView list = page.findViewById(R.id.toy_setting_app_list);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 2, 10000)); // catalogue: 故事机, 英语乐园
    }

    /** An app-list reply whose description is "null" leaves the screen up with an empty list. */
    @Test
    public void toyThirdPartyApp_nullReplyEmptiesTheList() throws Exception {
        withRobot("13914000036", "140036");
        ToyThirdPartyApp page = Robolectric.buildActivity(ToyThirdPartyApp.class).setup().get();
        ListView list = page.findViewById(R.id.toy_setting_app_list);
        assertTrue(waitUntil(() -> list.getCount() == 2, 10000)); // the server's list came first
        // the stand-in always answers with its catalogue, so the reply comes as the tcp layer builds it
        CommunicateEvent.NewEventOfType((short) 1, (short) 0xc8, "null", null, false).post();
        Harness.run(300);
        assertFalse(page.isFinishing());
        assertEquals(0, list.getCount());
    }

    @Test
    public void directionForM2_drivesTheRobotsChassis() throws Exception {
        Robot robot = withRobot("13914000032", "140032");
        DirectionForM2Activity page = Robolectric.buildActivity(DirectionForM2Activity.class).setup().get();
        Harness.click(page, R.id.turnleft);
        assertTrue(waitUntil(() -> "left".equals(robot.lastMove()), 10000));
        Harness.click(page, R.id.gocharge);
        assertTrue(waitUntil(() -> "gocharge".equals(robot.lastMove()), 10000));
    }

    @Test
    public void friendsManage_showsTheRobotsFriends() throws Exception {
        Robot robot = withRobot("13914000033", "140033");
        robot.addFriend("200001", "小明");
        FriendsManageActivity page = Robolectric.buildActivity(FriendsManageActivity.class).setup().get();
        GridView grid = page.findViewById(R.id.friend_gridview);
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 1, 10000));
    }

    @Test
    public void parentZone_showsTheMembers() throws Exception {
        withRobot("13914000034", "140034");
        ParentZonePage page = Robolectric.buildActivity(ParentZonePage.class).setup().get();
        ExpandableListView list = page.findViewById(R.id.parentzone_expandlistview);
        assertTrue(waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000));
    }
}
