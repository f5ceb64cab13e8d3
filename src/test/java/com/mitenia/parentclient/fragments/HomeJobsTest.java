package com.mitenia.parentclient.fragments;

import static com.mitenia.parentclient.Harness.click;
import static com.mitenia.parentclient.Harness.next;
import static com.mitenia.parentclient.Harness.servers;
import static com.mitenia.parentclient.Harness.toast;
import static com.mitenia.parentclient.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.activity.ToyInfoPage;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.Robot;

/** The home dashboard, and switching the current robot. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }


    /**
     * Returns null, not a failure, when the view is missing, so that shows can keep polling until
     * the view appears.
     */
    static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    static boolean shows(Activity a, int id, String s) {
        // The expected string goes first in equals, so a null from text simply counts as not shown
        // yet.
        return waitUntil(() -> s.equals(text(a, id)), 10000);
    }

    @Test
    public void dashboardShowsTheRobot() {
        Robot robot = servers().addRobot("100030", "861391000000030");
        robot.setBattery(55);
        // The free space is in bytes: 5L << 29 is 2.5 × 2^30, so 16 GiB minus 2.5 GiB stays free,
        // which the memory line shows as 2.5G/16G.
        robot.setFreeSpace((16L << 30) - (5L << 29)); // 2.5G of 16G used
        Harness.addRobot(Harness.register("13910000030", "pw0030"), "100030", "小红");
        // The dashboard is checked on a newly launched main screen, not on the one left over from
        // registering and adding the robot.
        MainActivityNew main = next(Harness.launch(), MainActivityNew.class); // the app opened again

        TabLayout tabs = main.findViewById(R.id.main_foot_menu);
        String[] names = {"首页", "聊天", "学习", "娱乐"};
        int[] icons = {R.drawable.main_tab_main_btn, R.drawable.main_tab_interaction_btn,
                R.drawable.main_tab_learn_btn, R.drawable.main_tab_ondemand_btn};
        // Passing the tab name as the assertion message tells which of the four tabs has the wrong
        // icon.
        for (int i = 0; i < 4; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(names[i], ((TextView) tab.findViewById(R.id.textview)).getText().toString());
            Drawable icon = ((ImageView) tab.findViewById(R.id.imageview)).getDrawable();
            // The icon is matched by the resource id its drawable was created from, not by
            // comparing drawables.
            assertEquals(names[i], icons[i], shadowOf(icon).getCreatedFromResId());
        }
        assertTrue(shows(main, R.id.mainpage_top_child_name, "小红"));
        assertTrue(shows(main, R.id.mainpage_toy_device_info_battery, "55%"));
        assertTrue(shows(main, R.id.mainpage_toy_device_info_memory, "2.5G/16G")); // used/total
        assertTrue(shows(main, R.id.tv_loc, "家里"));
        assertTrue(shows(main, R.id.mainpage_line_status_top_text, "在线"));
        assertEquals(View.GONE, main.findViewById(R.id.mainpage_switch_toy_top_btn).getVisibility()); // one robot

        robot.setOnline(false); // the server pushes the change
        assertTrue(shows(main, R.id.mainpage_line_status_top_text, "离线"));
    }

    @Test
    public void withoutRobotTheHomeAsksToAddOne() {
        MainActivityNew main = Harness.register("13910000031", "pw0031");
        // The no-robot prompt is awaited before anything is tapped, so the remote-control tap
        // happens with the no-robot state already loaded.
        assertTrue(waitUntil(() -> main.findViewById(R.id.main_no_toy).isShown(), 10000));
        Harness.openHomeItem(main, "远程控制");
        // The toast is read at once, with no wait, so the refusal must be shown synchronously by
        // the tap.
        assertEquals("您还没有添加机器人哦，快去添加机器人吧", toast());
        click(main, R.id.main_no_toy);
        next(main, ToyInfoPage.class);
    }

    @Test
    public void switchTheCurrentRobot() {
        servers().addRobot("100032", "861391000000032");
        servers().addRobot("100033", "861391000000033");
        MainActivityNew first = Harness.register("13910000032", "pw0032");
        Harness.addRobot(first, "100032", "甲甲");
        Harness.addRobot(first, "100033", "乙乙"); // through 设置 → 添加机器人
        MainActivityNew main = next(Harness.launch(), MainActivityNew.class);
        assertTrue(shows(main, R.id.mainpage_top_child_name, "甲甲"));
        assertTrue(waitUntil(() -> main.findViewById(R.id.mainpage_switch_toy_top_btn).getVisibility() == View.VISIBLE, 10000));

        AtomicInteger switched = new AtomicInteger();
        // The receiver is registered before the tap so that the switch_toy broadcast cannot be
        // missed; the counter must reach exactly 1.
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switched.incrementAndGet();
            }
        }, new IntentFilter("switch_toy"));
        click(main, R.id.mainpage_switch_toy_top_btn);
        PopupWindow pop = shadowOf(Harness.app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = pop.getContentView().findViewById(R.id.main_switch_toy_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second row of the popup, which the next assertions expect to be robot
        // 100033.
        list.performItemClick(null, 1, 0);

        // The stored current robot and the child name are checked with no wait, so the switch must
        // update both synchronously; only the broadcast and the online state are awaited.
        assertEquals("100033", Pref.getCurrentToyidWithPid(main, MyApp.s_pid));
        assertEquals("乙乙", text(main, R.id.mainpage_top_child_name));
        assertTrue(waitUntil(() -> switched.get() == 1, 5000));
        assertTrue(shows(main, R.id.mainpage_line_status_top_text, "在线"));
    }
}
