package com.mitenia.parentclient.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.GeneralFragActivity;
import com.mitenia.parentclient.activity.LearnKnowledgeFragment;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.activity.RecreationCategoryActivityInfo;
import com.mitenia.parentclient.adapter.MainTab1Adapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.MainPageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Robot;

/** Content played on the robot (home recommendations, entertainment, search, favourites). */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    private static final String PWD = "secret12";

    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /**
     * A new account whose robot (a new one) is added through the header's 无机器人 and ToyInfoPage;
     * back on the main screen (which the system stopped while ToyInfoPage was open) the robot is the
     * current one, and online.
     */
    static MainActivityNew withRobot(String phone, String toyid) {
        Harness.servers().addRobot(toyid, "86120000000" + toyid.substring(2));
        MainActivityNew main = Harness.register(phone, PWD);
        Harness.addRobot(main, toyid, "小明");
        Instrumentation in = new Instrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        assertEquals(toyid, Pref.getCurrentToyidWithPid(main, MyApp.s_pid));
        assertTrue(Harness.waitUntil(() -> MyApp.s_isCurrentToyOnline, 10000));
        return main;
    }

    /** A home recommendation opens its playlist, which is pushed (play all) to the robot. */
    @Test
    public void homeRecommendationPlaysOnRobot() {
        MainActivityNew main = withRobot("13912000001", "120001");
        Robot robot = Harness.servers().robot("120001");
        ListView list = main.findViewById(R.id.listView);
        MainTab1Adapter adapter = rows(list);
        View row = adapter.getView(0, null, list);
        assertTrue(row.findViewById(MainPageItem.LEFT_IMG_ID).performClick());
        RecreationCategoryActivityInfo info = Harness.next(main, RecreationCategoryActivityInfo.class);
        assertTrue(Harness.waitUntil(() -> text(info, R.id.title).equals("耳熟能详的儿歌"), 10000));
        Harness.run(500);
        clickText(info.getWindow().getDecorView(), "推送到设备");
        assertTrue(Harness.waitUntil(() -> robot.activity().equals("听《两只老虎》"), 10000)); // the list's first track
    }

    /**
     * A recommended cover opens the play list it is in, and the first row's 更多
     * all play lists (主播推荐); the entertainment tab's menu opens a playlist list; on an M8 the
     * playlist is played as a list (play_list); it is collected and then shows under the favourites
     * icon's 歌单 tab; removing it from the collection clears it.
     */
    @Test
    public void entertainmentPlaylistIsCollected() {
        MainActivityNew main = withRobot("13912000002", "M82002");
        Robot robot = Harness.servers().robot("M82002");
        FragmentRecreationNew rec = tab(main, 3, FragmentRecreationNew.class);
        ListView list = rec.getView().findViewById(R.id.listView);
        MainTab1Adapter rows = rows(list);
        int tales = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            assertEquals(3, rows.getItems(i).size()); // every slot of a row has an item
            if ("童话故事".equals(rows.getSubCate(i))) {
                tales = i;
            }
        }
        assertTrue(rows.getView(tales, null, list).findViewById(MainPageItem.RIGHT_IMG_ID).performClick());
        RecreationCategoryActivityInfo cover = Harness.next(main, RecreationCategoryActivityInfo.class);
        assertTrue(Harness.waitUntil(() -> text(cover, R.id.title).equals("公主和王子的故事"), 10000));
        Harness.run(600);
        assertTrue(rows.getView(0, null, list).findViewById(MainPageItem.MORE_TEXT_ID).performClick());
        View all = fragment(Harness.next(main, GeneralFragActivity.class), BabyLoveSongFragment.class).getView();
        waitText(all, "经典儿歌精选");
        waitText(all, "睡前故事会"); // lists of every sub-category

        waitText(rec.getView(), "故事王国");
        clickText(rec.getView(), "故事王国");
        GeneralFragActivity songs = Harness.next(main, GeneralFragActivity.class);
        BabyLoveSongFragment lists = fragment(songs, BabyLoveSongFragment.class);
        waitText(lists.getView(), "童话王国");
        clickText(lists.getView(), "童话王国");
        RecreationCategoryActivityInfo info = Harness.next(songs, RecreationCategoryActivityInfo.class);
        assertTrue(Harness.waitUntil(() -> text(info, R.id.title).equals("经典童话连播"), 10000));
        Harness.run(1500);
        clickText(info.getWindow().getDecorView(), "推送到设备");
        assertTrue(Harness.waitUntil(() -> robot.activity().equals("听《小红帽》"), 10000)); // from the first item
        View song = (View) findText(info.getWindow().getDecorView(), "小红帽").getParent(); // its row; 600 s long
        assertEquals("10:00", ((TextView) song.findViewById(R.id.songTime)).getText().toString());
        Harness.click(info, R.id.collection);
        assertTrue(Harness.waitToast("收藏歌单成功"));
        assertEquals("已收藏", text(info, R.id.collection));

        assertTrue(rec.getView().findViewById(R.id.icon).performClick());
        GeneralFragActivity fav = Harness.next(main, GeneralFragActivity.class);
        LearnKnowledgeFragment tabs = fragment(fav, LearnKnowledgeFragment.class);
        ((TabLayout) tabs.getView().findViewById(R.id.general_top_tab)).getTabAt(2).select();
        waitText(tabs.getView(), "童话王国");

        Harness.run(1500);
        Harness.click(info, R.id.collection);
        assertTrue(Harness.waitToast("取消收藏成功"));
        assertEquals("收藏", text(info, R.id.collection));
    }

    /** Nothing is sent to a robot that is offline. */
    @Test
    public void playRefusedWhileRobotOffline() {
        MainActivityNew main = withRobot("13912000003", "120003");
        Robot robot = Harness.servers().robot("120003");
        robot.setOnline(false);
        assertTrue(Harness.waitUntil(() -> !MyApp.s_isCurrentToyOnline, 10000));
        ListView list = main.findViewById(R.id.listView);
        assertTrue(rows(list).getView(0, null, list).findViewById(MainPageItem.LEFT_IMG_ID).performClick());
        RecreationCategoryActivityInfo info = Harness.next(main, RecreationCategoryActivityInfo.class);
        assertTrue(Harness.waitUntil(() -> text(info, R.id.title).equals("耳熟能详的儿歌"), 10000));
        Harness.run(500);
        clickText(info.getWindow().getDecorView(), "推送到设备");
        assertTrue(Harness.waitToast("机器人不在线"));
        Harness.run(1000);
        assertEquals("", robot.activity());
    }

    /** A cartoon recommended on the entertainment tab opens its series, sent to the robot. */
    @Test
    public void cartoonSentToRobot() {
        MainActivityNew main = withRobot("13912000004", "120004");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // the cover's video plays at once
        Robot robot = Harness.servers().robot("120004");
        FragmentRecreationNew rec = tab(main, 3, FragmentRecreationNew.class);
        assertTrue(cartoonRow(main, rec).findViewById(R.id.sendToPhone).performClick());
        assertTrue(Harness.waitUntil(() -> robot.activity().equals("看《小猪的一天》"), 10000));
    }

    /**
     * A cartoon collected from its series shows under the favourites' 视频 tab; scrolled to its
     * end, the list says all is loaded.
     */
    @Test
    public void collectedVideoListScrolledToEnd() {
        MainActivityNew main = withRobot("13912000006", "120006");
        FragmentRecreationNew rec = tab(main, 3, FragmentRecreationNew.class);
        assertTrue(cartoonRow(main, rec).findViewById(R.id.follow_layout).performClick());
        assertTrue(Harness.waitToast("收藏成功"));

        assertTrue(rec.getView().findViewById(R.id.icon).performClick());
        LearnKnowledgeFragment tabs = fragment(Harness.next(main, GeneralFragActivity.class), LearnKnowledgeFragment.class);
        ((TabLayout) tabs.getView().findViewById(R.id.general_top_tab)).getTabAt(1).select();
        waitText(tabs.getView(), "小猪的一天");
        ((RecyclerView) row(tabs.getView(), "小猪的一天").getParent()).smoothScrollBy(0, 500); // the user flicks to the list's end
        assertTrue(Harness.toast(), Harness.waitToast("已经全部加载完毕！"));
    }

    /** An empty query is refused; a query opens the results, by format tab. */
    @Test
    public void searchRefusesEmptyQueryAndShowsResults() {
        MainActivityNew main = withRobot("13912000005", "120005");
        FragmentRecreationNew rec = tab(main, 3, FragmentRecreationNew.class);
        assertTrue(rec.getView().findViewById(R.id.cate_search_icon).performClick());
        EditText box = rec.getView().findViewById(R.id.cate_search_et);
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", Harness.toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        box.setText("小");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GeneralFragActivity found = Harness.next(main, GeneralFragActivity.class);
        SearchFragment search = fragment(found, SearchFragment.class);
        waitText(search.getView(), "小星星");
        assertNull(findText(search.getView(), "两只老虎"));
        waitText(search.getView(), "小猪的一天");
        View hit = findText(search.getView(), "小星星");
        while (!hit.isClickable()) {
            hit = (View) hit.getParent();
        }
        assertTrue(hit.performClick()); // previewed on the phone, once the no-Wi-Fi prompt is confirmed
        ShadowDialog.getLatestDialog().findViewById(R.id.PromptDaialog_tv_confirm).performClick();
        assertTrue(OnDemandPlayer.getInstance().isControllerShowing());
        assertTrue(hit.performClick()); // tapped again, it stops (the player now shows the name too)
        ShadowDialog.getLatestDialog().findViewById(R.id.PromptDaialog_tv_confirm).performClick();
        assertFalse(OnDemandPlayer.getInstance().isControllerShowing());
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for the fragment to show a tab of the main screen, as a tap on the tab does. */
    static <T extends Fragment> T tab(MainActivityNew main, int index, Class<T> cls) {
        ((TabLayout) main.findViewById(R.id.main_foot_menu)).getTabAt(index).select();
        return fragment(main, cls);
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        Fragment[] f = new Fragment[1];
        assertTrue("no " + cls.getSimpleName(), Harness.waitUntil(() -> {
            f[0] = find(a.getSupportFragmentManager(), cls);
            return f[0] != null && f[0].getView() != null;
        }, 10000));
        return cls.cast(f[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> cls) {
        for (Fragment x : fm.getFragments()) {
            if (cls.isInstance(x)) {
                return x;
            }
            Fragment y = x.getHost() == null ? null : find(x.getChildFragmentManager(), cls);
            if (y != null) {
                return y;
            }
        }
        return null;
    }

    /** The recommendation rows of a tab's list, once they have arrived. */
    static MainTab1Adapter rows(ListView list) {
        assertTrue(Harness.waitUntil(() -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0, 10000));
        return (MainTab1Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the 益智动画 series recommended on the entertainment tab and returns its 小猪的一天 row,
     * ready for a tap.
     */
    private static View cartoonRow(MainActivityNew main, FragmentRecreationNew rec) {
        ListView list = rec.getView().findViewById(R.id.listView);
        MainTab1Adapter adapter = rows(list);
        int pos = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("益智动画".equals(adapter.getSubCate(i))) {
                pos = i;
            }
        }
        assertTrue(pos >= 0);
        assertTrue(adapter.getView(pos, null, list).findViewById(MainPageItem.LEFT_IMG_ID).performClick());
        ChildCartonFragment series = fragment(Harness.next(main, GeneralFragActivity.class), ChildCartonFragment.class);
        waitText(series.getView(), "小猪的一天");
        Harness.run(500);
        return row(series.getView(), "小猪的一天");
    }

    /** The list row (a child of a RecyclerView or ListView) that shows this text. */
    static View row(View root, String text) {
        View v = findText(root, text);
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static void waitText(View root, String text) {
        assertTrue("\"" + text + "\" not shown (last toast: " + Harness.toast() + ")",
                Harness.waitUntil(() -> findText(root, text) != null, 10000));
    }

    /** Taps the item that shows this text. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
    }
}
