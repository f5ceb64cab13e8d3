/*
 * Robolectric tests that drive the parenting tools through the Harness. Each test creates a robot
 * on the harness's servers, and withRobot registers an account, binds that robot and relaunches
 * the app logged in. The test then opens a home grid or Settings item and walks the screens,
 * asserting on texts, toasts, dialogs, stored data and the messages the robot's inbox received.
 * The shared helpers search view trees (find, findOrNull, click), gather every shown text
 * including adapter rows (texts, collect), and force a layout so that list rows exist (laidOut).
 * The Microphone shadow writes fixed bytes when a recording stops, so uploads can be compared with
 * them, and endProcess resets MyApp's static session flags after each test.
 */
package com.mitenia.parentclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.util.Downloader;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.Robot;

/** The parenting tools reached from the home grid and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ParentingToolsJobsTest {

    // ------------------------------------------------------------------ jobs

    /**
     * 成长记录 shows what the child did on the robot; 问答记录 lists the chats, an empty kind
     * says so; 学习记录 lists a lesson the child finished.
     */
    @Test
    public void growthRecords() {
        // The chat is recorded before the app logs in, so the history has a 百科问答 entry from the
        // start.
        Robot robot = Harness.servers().addRobot("130001", "869130000000001");
        robot.chat("百科问答", "天为什么是蓝的", "因为阳光被散射");
        MainActivityNew main = withRobot("13913000001", "130001");
        Harness.openHomeItem(main, "成长记录");
        HistoryActivity history = Harness.next(main, HistoryActivity.class);
        // Polled because the history fills in after the screen opens.
        assertTrue(Harness.waitUntil(() -> texts(history).contains("小主人刚刚与机器人进行百科问答"), 10000));
        assertTrue(texts(history).contains("还没有小主人的学习记录哦"));

        // Rows are matched on the texts their adapter draws for them.
        clickItem(history, R.id.growing_listview, "小主人刚刚与机器人进行百科问答");
        QueActivity que = Harness.next(history, QueActivity.class);
        assertTrue(Harness.waitUntil(() -> texts(que).contains("天为什么是蓝的"), 10000));
        // a kind with no records says so in its own words
        Harness.click(que, R.id.top_rl);
        clickItem((ListView) shadowOf(Harness.app()).getLatestPopupWindow().getContentView().findViewById(R.id.cate_lv), "笑话");
        assertTrue(Harness.waitUntil(() -> texts(que).contains("最近没有小主人的笑话记录哦，"), 10000));
        clickItem(history, R.id.growing_listview, "还没有小主人的学习记录哦");
        StuActivity stu = Harness.next(history, StuActivity.class);
        Harness.click(stu, R.id.top_rl);
        clickItem((ListView) shadowOf(Harness.app()).getLatestPopupWindow().getContentView().findViewById(R.id.cate_lv), "数学");
        assertTrue(Harness.waitUntil(() -> texts(stu).contains("最近没有小主人学习数学的记录哦，"), 10000));

        // nothing played yet: 娱乐记录 says so and leads to the 娱乐 tab
        clickItem(history, R.id.growing_listview, "还没有小主人和机器人玩耍的足迹哦");
        RecActivity rec = Harness.next(history, RecActivity.class);
        assertTrue(Harness.waitUntil(() -> texts(rec).contains("最近没有小主人记录哦，"), 10000));
        Harness.click(rec, R.id.btn_rec_bg_dian);
        // The tab index travels in the intent's extras; -1 is the fallback when the extra is
        // missing, which fails the check.
        assertEquals(3, shadowOf(rec).getNextStartedActivity().getIntExtra("fragment_index", -1));

        // a lesson the child finishes on the robot is a 学习 record
        robot.finishLesson("lesson.studyRecord", "英语", "三年级上册", "Unit 3 读课文", "口语", 90);
        clickItem(history, R.id.growing_listview, "还没有小主人的学习记录哦");
        StuActivity study = Harness.next(history, StuActivity.class);
        assertTrue(Harness.waitUntil(() -> texts(study).contains("Unit 3 读课文"), 10000));

        // 成长轨迹: the robot's track page, asked of the server
        Harness.click(history, R.id.growing_guiji);
        HistoryGuiJiActivity track = Harness.next(history, HistoryGuiJiActivity.class);
        // The track page's address carries the robot id as tid.
        assertTrue(Harness.waitUntil(() -> "http://robot.example:8031/action2?tid=130001"
                .equals(shadowOf((WebView) track.findViewById(R.id.webView)).getLastLoadedUrl()), 10000));
    }

    /**
     * A moment the robot records shows under 精彩瞬间; in its category it is renamed (empty
     * and over 8 characters refused) and its cloud backup deleted (a second delete finds none).
     */
    @Test
    public void amazingMoments() {
        Robot robot = Harness.servers().addRobot("130008", "869130000000008");
        MainActivityNew main = withRobot("13913000008", "130008");
        // The moment arrives from the robot as a push carrying these bytes.
        robot.sendMoment("英语", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        // Waits until the moment is in the local database; listMomentMedia's return value for this
        // account, robot and category is compared with 0.
        assertTrue(Harness.waitUntil(() -> OpenSqliteHelper.Media.listMomentMedia(new ArrayList<>(), MyApp.s_pid, "130008", "英语") > 0, 10000));
        Harness.openHomeItem(main, "精彩瞬间");
        AmazingMomentPage moments = Harness.next(main, AmazingMomentPage.class);
        // Gives the grid time to fill in its categories.
        Harness.run(500);
        AdapterView<?> grid = moments.findViewById(R.id.inter_video_list);
        // Stays -1 when no cell is the 英语 category; if several match, the last one wins.
        int category = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object o = grid.getAdapter().getItem(i);
            if (o instanceof InterMedia && "英语".equals(((InterMedia) o).classType)) {
                category = i;
            }
        }
        // Index 0 fails too, so the category must not be the first cell.
        assertTrue(category > 0);
        // No view is passed; the position also serves as the id.
        grid.performItemClick(null, category, category);
        MomentPage page = Harness.next(moments, MomentPage.class);
        assertEquals("英语", ((TextView) page.findViewById(R.id.simple_title_text)).getText().toString());
        // Laid out so the list's first row exists as a child.
        AdapterView<?> list = laidOut((AdapterView<?>) page.findViewById(R.id.moment_list));
        assertEquals(1, list.getAdapter().getCount());

        // The rename icon opens the action dialog from which rl_rename, rl_share and rl_backups
        // are picked below.
        list.getChildAt(0).findViewById(R.id.inter_media_rename).performClick();
        clickInDialog(R.id.rl_rename);
        Harness.run(300);
        // The rename dialog is a fragment tagged Reservation; its view holds the field and the
        // confirm button.
        View rename = ((android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("Reservation")).getView();
        TextView name = rename.findViewById(R.id.et_rename);
        name.setText("");
        rename.findViewById(R.id.PromptDaialog_tv_confirm).performClick();
        // Empty text is checked first.
        assertEquals("内容不能为空", Harness.toast());
        // Nine characters, one over the limit of 8.
        name.setText("一二三四五六七八九");
        rename.findViewById(R.id.PromptDaialog_tv_confirm).performClick();
        assertEquals("输入的字数不能大于8", Harness.toast());
        // Four characters pass, and the new name is then read back from the database.
        name.setText("生日快乐");
        rename.findViewById(R.id.PromptDaialog_tv_confirm).performClick();
        assertEquals("修改成功", Harness.toast());
        List<InterMedia> stored = new ArrayList<>();
        OpenSqliteHelper.Media.listMomentMedia(stored, MyApp.s_pid, "130008", "英语");
        assertEquals("生日快乐", stored.get(0).name);

        // shared to a WeChat friend: the push gave the moment its share page
        laidOut(list).getChildAt(0).findViewById(R.id.inter_media_rename).performClick();
        clickInDialog(R.id.rl_share);
        // Sharing goes through WXEntryActivity twice: once when it starts and once after the first
        // entry of the list dialog is picked.
        Harness.next(page, WXEntryActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Harness.next(page, WXEntryActivity.class);
        assertTrue(Harness.waitToast("分享成功"));

        // Two deletes in a row: the first removes the cloud backup, and the second finds none and
        // gets the failure toast.
        for (String expected : new String[] { "成功删除云备份！", "删除云备份失败，请重试！" }) {
            // Gives the previous round's dialog and toast time to settle before the next tap.
            Harness.run(300);
            laidOut(list).getChildAt(0).findViewById(R.id.inter_media_rename).performClick();
            clickInDialog(R.id.rl_backups);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            // The confirm dialog's positive button sends the delete.
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(expected, Harness.waitToast(expected));
        }
    }

    /** 家长推送 → 网页链接 pushes a web link to the robot; an empty or malformed address and an empty title are refused. */
    @Test
    public void parentPushWebLink() {
        Robot robot = Harness.servers().addRobot("130009", "869130000000009");
        MainActivityNew main = withRobot("13913000009", "130009");
        Harness.openHomeItem(main, "家长推送");
        ParentPushActivity push = Harness.next(main, ParentPushActivity.class);
        ((android.support.design.widget.TabLayout) push.findViewById(R.id.tablayout)).getTabAt(1).select();
        Harness.run(1000);
        Harness.click(push, R.id.web_push);
        // Checks come in this order: no address, then a malformed one, then a missing title.
        assertEquals("您还没有填写任何网页，请重新填写", Harness.toast());
        Harness.type(push, R.id.web_name, "not a link");
        Harness.click(push, R.id.web_push);
        assertEquals("您的网址格式不正确,请重新输入", Harness.toast());
        Harness.type(push, R.id.web_name, "http://story.example.com/bedtime");
        Harness.click(push, R.id.web_push);
        assertEquals("请输入标题", Harness.toast());
        Harness.type(push, R.id.web_update_name, "睡前故事");
        Harness.click(push, R.id.web_push);
        assertTrue(Harness.waitToast("推送成功"));
        // The inbox must hold a share message with exactly this url and title.
        assertTrue(robot.inbox().stream().anyMatch(o -> "share".equals(o.get("kind").getAsString())
                && "http://story.example.com/bedtime".equals(o.get("url").getAsString())
                && "睡前故事".equals(o.get("title").getAsString())));

        // 我的推送 lists it; pushing it again sends it to the robot once more
        ((android.support.design.widget.TabLayout) push.findViewById(R.id.tablayout)).getTabAt(3).select();
        // A one-slot array lets the lambda pass the list out.
        AdapterView<?>[] mine = new AdapterView<?>[1];
        assertTrue(Harness.waitUntil(() -> {
            // The fragment may not exist or have a view yet, so every poll searches the fragment
            // manager again.
            for (android.support.v4.app.Fragment f : push.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.mitenia.parentclient.fragments.FragPushOneSelfShare && f.getView() != null) {
                    mine[0] = f.getView().findViewById(R.id.push_share_listview);
                }
            }
            return mine[0] != null && mine[0].getAdapter().getCount() > 0;
        }, 10000));
        View row = laidOut(mine[0]).getChildAt(0);
        assertEquals("睡前故事", ((TextView) row.findViewById(R.id.share_item_name)).getText().toString());
        // Cleared so that the waitToast below can't be satisfied by the earlier 推送成功.
        org.robolectric.shadows.ShadowToast.reset();
        // Ticking the row's box pushes the saved link again.
        assertTrue(row.findViewById(R.id.share_cb).performClick());
        assertTrue(Harness.waitToast("推送成功"));
        // Two share messages: the first push and the repeat.
        assertEquals(2, robot.inbox().stream().filter(o -> "share".equals(o.get("kind").getAsString())
                && "http://story.example.com/bedtime".equals(o.get("url").getAsString())).count());
    }

    /**
     * 自制故事: a story is recorded page by page in the parent's voice and published; the
     * robot gets it. Pushing before every page is recorded is refused.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void recordAndPushStory() {
        Robot robot = Harness.servers().addRobot("130010", "869130000000010");
        MainActivityNew main = withRobot("13913000010", "130010");
        RecordStoryActivity record = recordTortoiseAndHare(main);

        // Refused before any page is recorded.
        Harness.click(record, R.id.push_story);
        assertEquals("您还没有录制完成，请录制完成之后推送", Harness.toast());
        // Start, record for one second, then tap recording to stop, which makes the Microphone
        // shadow write its bytes.
        Harness.click(record, R.id.start_record);
        Harness.run(1000);
        Harness.click(record, R.id.recording);
        Harness.click(record, R.id.push_story);
        assertTrue(Harness.waitToast("发送成功，稍后会推送到机器人"));
        // replaceAll strips everything up to the last slash, so a/b/story-7.amr gives story-7.amr;
        // that file on the servers must hold the recorded bytes.
        assertTrue(robot.inbox().stream().anyMatch(o -> "story".equals(o.get("kind").getAsString())
                && java.util.Arrays.equals(Microphone.AMR, Harness.servers().file(o.get("url").getAsString().replaceAll(".*/", "")))));
    }

    /**
     * On a story machine (S1): the published story comes back to the app, which has the robot
     * play it by its story id and url (not the catalogue item with that number).
     */
    @Test
    @Config(shadows = Microphone.class)
    public void recordedStoryPlaysOnStoryMachine() {
        // The S-prefixed id is the story machine of the doc comment; its success toast differs
        // from the one in recordAndPushStory.
        Robot robot = Harness.servers().addRobot("S13029", "869130000000029");
        MainActivityNew main = withRobot("13913000029", "S13029");
        RecordStoryActivity record = recordTortoiseAndHare(main);
        Harness.click(record, R.id.start_record);
        Harness.run(1000);
        Harness.click(record, R.id.recording);
        Harness.click(record, R.id.push_story);
        assertTrue(Harness.waitToast("已推送到机器人"));
        // The robot must report playing a file named story- followed by digits and .amr, that is
        // the uploaded recording.
        assertTrue(Harness.waitUntil(() -> robot.activity().matches("听《story-\\d+\\.amr》"), 10000));
    }

    /**
     * 自制故事: a story the robot already holds (its audio) but that has no video yet is
     * badged waiting to push, not pushed.
     */
    @Test
    public void storyOnRobotWithoutVideoWaitsToPush() {
        Robot robot = Harness.servers().addRobot("130013", "869130000000013");
        MainActivityNew main = withRobot("13913000013", "130013");
        // Sends the story's audio to the robot as a lesson_push control command, so the robot
        // holds it without any video.
        MyApp.getTcpService().sendControlCmd(MyApp.s_pid, "130013", "lesson_push",
                "{\"url\":\"http://media.example:8030/files/story-1.mp3\"}"); // 龟兔赛跑's audio
        // Waits until the robot has received it as a lesson message.
        assertTrue(Harness.waitUntil(() -> robot.inbox().stream().anyMatch(o -> "lesson".equals(o.get("kind").getAsString())), 10000));
        Harness.run(3500); // the robot has downloaded it
        Harness.openHomeItem(main, "自制故事");
        TellStoryActivity stories = Harness.next(main, TellStoryActivity.class);
        View recycler = stories.findViewById(R.id.recycleView);
        // Laid out on every poll so the recycler creates its rows; collect can't reach
        // RecyclerView rows through an adapter.
        assertTrue(Harness.waitUntil(() -> findOrNull(laidOut(recycler), withText("龟兔赛跑")) != null, 10000));
        // The state badge is a sibling of the title inside the same row.
        View state = ((View) find(recycler, withText("龟兔赛跑")).getParent()).findViewById(R.id.state);
        // The badge is identified by the resource its background was created from.
        assertEquals(R.drawable.no_push, shadowOf(state.getBackground()).getCreatedFromResId());
    }

    /** Settings 意见反馈: a voice feedback is recorded (hold to talk) and submitted to the vendor. */
    @Test
    @Config(shadows = Microphone.class)
    public void voiceFeedback() {
        Harness.servers().addRobot("130011", "869130000000011");
        MainActivityNew main = withRobot("13913000011", "130011");
        Harness.openHomeItem(main, "设置");
        SettingsPage settings = Harness.next(main, SettingsPage.class);
        Harness.click(settings, R.id.settings_feedback);
        FeedBackPage feedback = Harness.next(settings, FeedBackPage.class);
        // Views are looked up by their shown text across the whole window.
        View submit = find(feedback.getWindow().getDecorView(), withText("提交"));
        // Nothing is recorded yet, so submit is disabled.
        assertFalse(submit.isEnabled());
        View talk = find(feedback.getWindow().getDecorView(), withText("按住 说话"));
        // Hold to talk: a down event, one second, then an up event, which ends the recording
        // through the Microphone shadow.
        touch(talk, android.view.MotionEvent.ACTION_DOWN);
        Harness.run(1000);
        touch(talk, android.view.MotionEvent.ACTION_UP);
        assertTrue(texts(feedback).contains("录音完成，点击提交"));
        assertTrue(submit.performClick());
        assertTrue(Harness.waitToast("您的语音反馈已提交成功，我们会第一时间为您处理！"));
        // A successful submit closes the screen.
        assertTrue(feedback.isFinishing());
        // The feedback for this robot that the servers received, or null.
        java.util.Map<String, String> sent = Harness.servers().feedbacks().stream()
                .filter(f -> "130011".equals(f.get("toyid"))).findFirst().orElse(null);
        assertNotNull(sent);
        assertEquals("/robot/feedback2", sent.get("path"));
        // The uploaded wav file holds exactly the recorded bytes.
        assertTrue(java.util.Arrays.equals(Microphone.AMR, Harness.servers().file(sent.get("wav").replaceAll(".*/", ""))));
    }

    /**
     * Sends one touch at (10,10) with down time and event time both now and no meta state; the
     * event comes from the pool, so it is recycled after dispatch.
     */
    private static void touch(View v, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The microphone as a device gives it: the recorder writes what it heard to its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The bytes every recording ends up holding; tests compare uploaded files with them.
         */
        static final byte[] AMR = "#!AMR-WB\n  a parent reads a story".getBytes();

        /**
         * The shadow's own stop runs first, then the fixed bytes go to the output path the app
         * set; an IO error fails the test as IllegalStateException.
         */
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(getOutputPath())) {
                out.write(AMR);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** 习惯培养 reminds the child now (the robot gets it) and sets a reminder's time; offline is refused. */
    @Test
    public void habitReminders() {
        Robot robot = Harness.servers().addRobot("130002", "869130000000002");
        MainActivityNew main = withRobot("13913000002", "130002");
        Harness.openHomeItem(main, "习惯培养");
        HabitRemindPage page = Harness.next(main, HabitRemindPage.class);
        Harness.run(1000);
        // the switch needs an admin and a time: the time dialog sends it
        View sleep = find(laidOut(page.findViewById(R.id.recycler_view)), v -> v instanceof TextView && "睡觉习惯培养".equals(((TextView) v).getText().toString()));
        View toggle = ((View) sleep.getParent()).findViewById(R.id.section_cb);
        // Setting a time is refused while the reminder is off.
        assertTrue(((View) sleep.getParent()).findViewById(R.id.section_time).performClick());
        assertEquals("没有开启提醒不能设置时间", Harness.toast());
        // Switching on opens the time dialog, and committing it sends the setting.
        toggle.performClick();
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        assertNotNull(timeDialog);
        timeDialog.findViewById(R.id.time_commit).performClick();
        assertTrue(Harness.waitToast("设定时间成功"));

        // The first remind-now button found in the list.
        View tx = find(laidOut(page.findViewById(R.id.recycler_view)), v -> v.getId() == R.id.habit_remind_tx_btn);
        tx.performClick();
        assertTrue(Harness.waitToast("提醒已发送"));
        // The reminder the robot gets is text beginning with <xg-.
        assertTrue(robot.inbox().stream().anyMatch(o -> o.has("text") && o.get("text").getAsString().startsWith("<xg-")));

        robot.setOnline(false);
        // Waits until the app has noticed that the robot is offline.
        assertTrue(Harness.waitUntil(() -> !MyApp.s_isCurrentToyOnline, 10000));
        Harness.run(10500); // the remind buttons rest 10 s after a tap
        tx.performClick();
        assertTrue(Harness.waitToast("机器人不在线，请稍后再试"));
    }

    /** 防沉迷 shows the robot's anti_data and sends the robot to rest. */
    @Test
    public void screenTime() {
        Robot robot = Harness.servers().addRobot("130003", "869130000000003");
        robot.playOnRobot("小猪的一天"); // a 12-minute cartoon today
        MainActivityNew main = withRobot("13913000003", "130003");
        Harness.openHomeItem(main, "防沉迷");
        ScreenTimeActivity screen = Harness.next(main, ScreenTimeActivity.class);
        // Twelve minutes of cartoon, from playOnRobot above.
        assertTrue(Harness.waitUntil(() -> texts(screen).contains("今日使用时长：12分0秒"), 10000));
        assertFalse(texts(screen).stream().anyMatch(s -> s.startsWith("开始时间"))); // no rest taken yet

        // click climbs from the matching text to the first ancestor that has a click listener.
        click(screen, withText("休息一下"));
        Dialog rest = ShadowDialog.getLatestDialog();
        click(rest.getWindow().getDecorView(), withText("休息"));
        assertTrue(Harness.waitToast("机器人已开始休息"));
        assertTrue(texts(screen).stream().anyMatch(s -> s.startsWith("休息中")));
        // LocalDate.toString gives the yyyy-MM-dd form the rest record's start time is expected
        // in.
        String today = java.time.LocalDate.now().toString();
        assertTrue(Harness.waitUntil(() -> texts(screen).stream().anyMatch(s -> s.startsWith("开始时间：" + today)), 10000)); // the rest's record

        // switched off, a rest first switches anti-addiction on again (the robot refuses a rest without it)
        android.widget.CheckBox on = (android.widget.CheckBox) find(screen.getWindow().getDecorView(), v -> v instanceof android.widget.CheckBox);
        // The click is made while the box is pressed, as a finger's would be.
        on.setPressed(true);
        on.performClick();
        on.setPressed(false);
        // Switched off, the box is no longer shown.
        assertFalse(on.isShown());
        Harness.run(1000);
        // Cleared so that the second waitToast can't match the first 机器人已开始休息.
        org.robolectric.shadows.ShadowToast.reset();
        click(screen, withText("休息一下"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), withText("休息"));
        assertTrue(Harness.waitToast("机器人已开始休息"));
        // Taking the rest switched anti-addiction back on.
        assertTrue(on.isChecked());
    }

    /** 闹钟提醒 adds an alarm (a category is required) and shows it, with the robot's own alarms. */
    @Test
    public void alarms() {
        Robot robot = Harness.servers().addRobot("130006", "869130000000006");
        // An alarm the robot holds by itself, listed apart from the app's alarms.
        robot.addAlarm("07:00", "晨读");
        MainActivityNew main = withRobot("13913000006", "130006");
        Harness.openHomeItem(main, "闹钟提醒");
        AlarmClockActivity alarms = Harness.next(main, AlarmClockActivity.class);
        Harness.run(1000);
        click(alarms, v -> v.getId() == R.id.add_alarm);
        NewHabitAct add = Harness.next(alarms, NewHabitAct.class);
        // Confirming without a category is refused.
        Harness.click(add, R.id.lesson_new_habit_confirm);
        assertEquals("请选择分类", Harness.toast());
        Harness.click(add, R.id.lesson_new_habit_categoryview);
        Dialog categories = ShadowDialog.getLatestDialog();
        clickItem(categories.findViewById(R.id.cate_listview), "午睡");
        Harness.click(add, R.id.lesson_new_habit_confirm);
        assertTrue(add.isFinishing());
        // The alarm screen is closed and opened again so that its list is built anew.
        alarms.finish();
        Harness.run(1000);
        Harness.openHomeItem(main, "闹钟提醒");
        AlarmClockActivity again = Harness.next(main, AlarmClockActivity.class);
        // habitTitles reads the adapter's items, not the rows on screen.
        assertTrue(Harness.waitUntil(() -> habitTitles(again).contains("午睡"), 10000));
        // a long press on the footer (the robot's own alarms) opens no 修改/删除 menu: it is no alarm of the list
        ListView list = laidOut((ListView) again.findViewById(R.id.lesson_habit_timging_listview));
        // The last child of the laid-out list is the footer row.
        list.getChildAt(list.getChildCount() - 1).showContextMenu();
        android.widget.PopupWindow menu = shadowOf(Harness.app()).getLatestPopupWindow();
        // Either no popup was made, or the latest one isn't showing.
        assertTrue(menu == null || !menu.isShowing());

        // The robot-rest section lists the robot's own alarms, 晨读 among them.
        click(again, v -> v.getId() == R.id.rel_robot_rest_time);
        assertTrue(Harness.waitUntil(() -> texts(again).contains("晨读"), 10000));
    }

    /** 倒计时 sets a countdown on the robot (a category and a time above zero are required) and cancels it. */
    @Test
    public void countdown() {
        Harness.servers().addRobot("130012", "869130000000012");
        MainActivityNew main = withRobot("13913000012", "130012");
        Harness.openHomeItem(main, "闹钟提醒");
        AlarmClockActivity alarms = Harness.next(main, AlarmClockActivity.class);
        ((android.support.design.widget.TabLayout) alarms.findViewById(R.id.tablayout)).getTabAt(1).select();
        Harness.run(1000);
        View page = null;
        // The countdown fragment's view; null if no such fragment was added, which fails the check
        // below.
        for (android.support.v4.app.Fragment f : alarms.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.mitenia.parentclient.fragments.FragAlarmCountDown) {
                page = f.getView();
            }
        }
        assertNotNull(page);
        // The same button starts the countdown and, once it runs, cancels it.
        View start = page.findViewById(R.id.lesson_habit_bottom_btn);
        assertTrue(start.performClick());
        assertEquals("请选择分类", Harness.toast());
        assertTrue(page.findViewById(R.id.lesson_habit_categoryview).performClick());
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.cate_listview), "午睡");
        assertTrue(start.performClick());
        // With a category set but a zero time, the start is still refused.
        assertEquals("请选择有效时间", Harness.toast());
        com.torriro.wheel.CustomTimePicker picker = page.findViewById(R.id.lesson_habit_immediate_timepicker);
        picker.setLeftCurrentItem(5); // the minutes wheel turned to 5
        assertTrue(start.performClick());
        View timer = page.findViewById(R.id.lesson_habit_countdown_countdown_timer);
        // A 5-minute countdown reads 04: once it has run below five minutes.
        assertTrue(Harness.waitUntil(() -> timer.getVisibility() == View.VISIBLE
                && ((TextView) timer).getText().toString().startsWith("04:"), 10000));

        assertTrue(start.performClick()); // now the cancel button
        // Cancelling hides the timer and shows the picker again.
        assertTrue(Harness.waitUntil(() -> timer.getVisibility() == View.GONE && picker.getVisibility() == View.VISIBLE, 10000));
    }

    /** Settings 关于 shows the version; 检查更新 says the app is the latest, or offers a newer one. */
    @Test
    public void aboutAndUpdates() {
        Harness.servers().addRobot("130004", "869130000000004");
        MainActivityNew main = withRobot("13913000004", "130004");
        Harness.openHomeItem(main, "设置");
        SettingsPage settings = Harness.next(main, SettingsPage.class);
        Harness.click(settings, R.id.settings_about);
        AboutUsPage about = Harness.next(settings, AboutUsPage.class);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.aboutus_versioncode)).getText().toString());

        // With nothing newer published, the check reports the latest version.
        Harness.click(settings, R.id.settings_checkversion);
        assertTrue(Harness.waitToast("当前已是最新版本"));
        // Publishes release 2; the finally block puts release 1 back even when an assertion fails,
        // so later tests see no update.
        Harness.servers().publishApp(2, new byte[] { 'P', 'K', 3, 4 });
        try {
            Harness.click(settings, R.id.settings_checkversion);
            // Any showing alert titled 发现新版本 counts, not only the latest dialog.
            assertTrue(Harness.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                    && d.isShowing() && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))), 10000));
            // 下载: the APK is queued for the Download folder
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Accepting queues exactly one request with the system download manager that the
            // Downloader holds.
            assertTrue(Harness.waitUntil(() -> shadowOf(Downloader.instance().mDownloadManager).getRequestCount() == 1, 5000));
        } finally {
            Harness.servers().publishApp(1, new byte[] { 'P', 'K', 3, 4 });
        }
    }

    /** Settings 权限 lists the permission settings; a row opens the system's screen for it. */
    @Test
    public void permissionsGuide() {
        Harness.servers().addRobot("130007", "869130000000007");
        MainActivityNew main = withRobot("13913000007", "130007");
        Harness.openHomeItem(main, "设置");
        SettingsPage settings = Harness.next(main, SettingsPage.class);
        Harness.click(settings, R.id.rel_settings_permission);
        PermissionActivity permissions = Harness.next(settings, PermissionActivity.class);
        // All four titles must appear, in any order.
        assertTrue(texts(permissions).containsAll(java.util.Arrays.asList("允许自启动", "忽略电池优化", "允许通知", "应用权限")));
        AdapterView<?> list = permissions.findViewById(R.id.lv_permission);
        // The fourth row's launch area is tapped.
        assertTrue(laidOut(list).getChildAt(3).findViewById(R.id.rel_launch).performClick());
        android.content.Intent it = shadowOf(permissions).getNextStartedActivity();
        // It opens this app's own details page in system settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.getAction());
        assertEquals("package:com.mitenia.parentclient", it.getDataString());
    }

    /**
     * The hidden tools: 机器人设置 4× and 应用设置 4× open DebugActivity, both 5× the
     * test-voice screen that makes the robot speak; 版本 tapped 21× in About shows the robot's anti_data.
     */
    @Test
    public void hiddenDeveloperTools() throws Exception {
        Robot robot = Harness.servers().addRobot("130005", "869130000000005");
        robot.playOnRobot("小猪的一天"); // a 12-minute cartoon today
        MainActivityNew main = withRobot("13913000005", "130005");
        Harness.openHomeItem(main, "设置");
        SettingsPage settings = Harness.next(main, SettingsPage.class);
        // Four taps on app_setting, then four on toy_setting, open DebugActivity.
        for (int i = 0; i < 4; i++) Harness.click(settings, R.id.app_setting);
        for (int i = 0; i < 4; i++) Harness.click(settings, R.id.toy_setting);
        // The debug screen's Bluetooth link: connect to a paired board, send, disconnect, pick again.
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice board = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(board));
        DebugActivity debug = Harness.next(settings, DebugActivity.class);
        Harness.click(debug, R.id.connect);
        com.mitenia.parentclient.bluetooth.DeviceList picker = Harness.next(debug, com.mitenia.parentclient.bluetooth.DeviceList.class);
        ListView devices = (ListView) find(picker.findViewById(android.R.id.content), v -> v instanceof ListView);
        // Picking the first device finishes the picker.
        devices.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result is handed to DebugActivity by hand, since Robolectric doesn't
        // deliver activity results by itself.
        shadowOf(debug).receiveResult(new android.content.Intent(debug.getApplicationContext(), com.mitenia.parentclient.bluetooth.DeviceList.class),
                Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TextView connect = debug.findViewById(R.id.connect);
        // The connect button reads disConnect once the link is up.
        assertTrue(Harness.waitUntil(() -> "disConnect".equals(connect.getText().toString()), 10000));
        Harness.click(debug, R.id.button1);
        // The bytes the app sent to the board are read from the socket's output sink.
        java.io.InputStream sent = shadowOf(board.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID())).getOutputStreamSink();
        byte[] line = new byte[sent.available()];
        // button1 sends the line <spcmd0> ending in CR LF.
        assertEquals("<spcmd0>\r\n", new String(line, 0, sent.read(line)));
        // A second tap disconnects and the label returns to connect; a third tap opens the picker
        // again.
        Harness.click(debug, R.id.connect);
        assertTrue(Harness.waitUntil(() -> "connect".equals(connect.getText().toString()), 10000));
        Harness.click(debug, R.id.connect);
        Harness.next(debug, com.mitenia.parentclient.bluetooth.DeviceList.class);

        // Five taps on toy_setting, then five on app_setting, the reverse order, open
        // TestVoiceActivity.
        for (int i = 0; i < 5; i++) Harness.click(settings, R.id.toy_setting);
        for (int i = 0; i < 5; i++) Harness.click(settings, R.id.app_setting);
        TestVoiceActivity voice = Harness.next(settings, TestVoiceActivity.class);
        Harness.click(voice, R.id.button1);
        // Empty text is refused.
        assertEquals("不能为空", Harness.toast());
        Harness.type(voice, R.id.content, "你好");
        Harness.click(voice, R.id.button1);
        assertTrue(Harness.waitToast("发送成功"));
        // The robot gets <spcmd-wavtest>| followed by the typed text.
        assertTrue(robot.inbox().stream().anyMatch(o -> o.has("text") && "<spcmd-wavtest>|你好".equals(o.get("text").getAsString())));

        Harness.click(settings, R.id.settings_about);
        AboutUsPage about = Harness.next(settings, AboutUsPage.class);
        // Twenty-one taps on the version open AntiActivity.
        for (int i = 0; i < 21; i++) Harness.click(about, R.id.aboutus_version);
        AntiActivity anti = Harness.next(about, AntiActivity.class);
        // The fields below fill in only after this button is tapped, so they are polled.
        Harness.click(anti, R.id.button);
        assertTrue(Harness.waitUntil(() -> "防沉迷开关：开".equals(((TextView) anti.findViewById(R.id.enable)).getText().toString()), 10000));
        assertEquals("今日观看卡通时长：12分0秒", ((TextView) anti.findViewById(R.id.duration)).getText().toString());
        // The date field begins with today in yyyy-MM-dd.
        assertTrue(((TextView) anti.findViewById(R.id.date)).getText().toString()
                .startsWith("日期：" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
    }

    // ------------------------------------------------------------------ helpers

    /** 自制故事: opens the recording screen of the story 龟兔赛跑. */
    private static RecordStoryActivity recordTortoiseAndHare(MainActivityNew main) {
        Harness.openHomeItem(main, "自制故事");
        TellStoryActivity stories = Harness.next(main, TellStoryActivity.class);
        View recycler = stories.findViewById(R.id.recycleView);
        // Laid out on every poll so that the recycler creates its rows before the search.
        assertTrue(Harness.waitUntil(() -> findOrNull(laidOut(recycler), withText("龟兔赛跑")) != null, 10000));
        // The story's background, a sibling of its title in the row, opens the recording screen.
        assertTrue(((View) find(recycler, withText("龟兔赛跑")).getParent()).findViewById(R.id.story_bg).performClick());
        return Harness.next(stories, RecordStoryActivity.class);
    }

    /** A new "process" for the next test; the session state MyApp keeps in statics goes with it. */
    @After
    public void endProcess() throws Exception {
        // A true s_isAdmin or s_isCurrentToyOnline, or a toy list, left over from one test could
        // satisfy withRobot's waits in the next, so all three are reset here.
        Harness.endProcess();
        MyApp.s_isCurrentToyOnline = false;
        MyApp.s_isAdmin = false;
        MyApp.sToyList = new ArrayList<>();
    }

    /**
     * Registers through the app, binds the robot to the account through the server's own add-robot
     * request (1/0xf, as ToyInfoPage sends it) and restarts the app, which logs in by itself.
     */
    private static MainActivityNew withRobot(String phone, String toyid) {
        // Every test registers with the same password; only the phone number differs.
        Harness.register(phone, "secret13");
        try {
            // Binds the robot with relation 爸爸 straight through the TCP service, without going
            // through the add-robot screen.
            MyApp.getTcpService().addToy(new JSONObject().put("toyid", toyid).put("relation", "爸爸"));
        } catch (org.json.JSONException e) {
            // A JSON error means the test itself is broken, so it fails as an assertion.
            throw new AssertionError(e);
        }
        // Stored before the relaunch so the app opens on this robot.
        Pref.setCurrentToyidWithPid(Harness.app(), MyApp.s_pid, toyid);
        // Each outer round asks for the toy list again and waits up to 1 s for it to contain the
        // robot; the outer wait gives up after 10 s.
        assertTrue(Harness.waitUntil(() -> {
            MyApp.getTcpService().getToylist(MyApp.s_pid);
            return Harness.waitUntil(() -> MyApp.sToyList.stream().anyMatch(t -> toyid.equals(t.toyId)), 1000);
        }, 10000));
        // Launching again logs in and shows the main screen.
        MainActivityNew main = Harness.next(Harness.launch(), MainActivityNew.class);
        // The account must be admin of an online robot before the test goes on.
        assertTrue(Harness.waitUntil(() -> MyApp.s_isCurrentToyOnline && MyApp.s_isAdmin, 10000));
        return main;
    }

    /** Lays a list out on a tall screen, so that all its rows exist. */
    /** The titles of the alarms FragAlarmAlarmClock lists. */
    private static List<String> habitTitles(AlarmClockActivity a) {
        List<String> out = new ArrayList<>();
        AdapterView<?> list = a.findViewById(R.id.lesson_habit_timging_listview);
        // A missing list gives an empty result; only HabitEntity items count, so other adapter
        // items are skipped.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof com.mitenia.parentclient.entry.HabitEntity) {
                out.add(((com.mitenia.parentclient.entry.HabitEntity) o).getTitle());
            }
        }
        return out;
    }

    /**
     * Measures exactly 1080 by 6000 and lays out at that size, so the list creates a child for
     * every row that fits in 6000 px; the same view is returned for chaining.
     */
    private static <T extends View> T laidOut(T v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    /** Taps a view of the dialog on screen. */
    private static void clickInDialog(int id) {
        // The latest dialog shown; the assertion fails if there is none.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.findViewById(id).performClick());
    }

    /**
     * Only views on screen match, so a hidden view with the same text, such as one in another tab,
     * is passed over.
     */
    private static Predicate<View> withText(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown();
    }

    /**
     * Searches the activity's window; a dialog has its own window and is reached through its decor
     * view instead.
     */
    private static void click(Activity a, Predicate<View> p) {
        click(a.getWindow().getDecorView(), p);
    }

    /** Clicks the first view matching p, or its nearest ancestor that takes clicks. */
    private static void click(View root, Predicate<View> p) {
        // If no view up to the root has a listener, performClick on the root must still return
        // true, or the test fails.
        View v = find(root, p);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
    }

    private static View find(View root, Predicate<View> p) {
        View v = findOrNull(root, p);
        assertNotNull("no such view", v);
        return v;
    }

    private static View findOrNull(View root, Predicate<View> p) {
        // Pre-order, depth first: the root is tested before its children, and the first match in
        // child order is returned.
        if (p.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findOrNull(g.getChildAt(i), p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Every text on the screen, list rows included (rows are drawn from their adapters). */
    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Invisible and gone views are skipped together with everything inside them.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // AdapterView rows are built fresh from the adapter, so rows that aren't laid out count
        // too; a RecyclerView is not an AdapterView and is walked through its current children
        // only.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            // A null adapter adds nothing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), out);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Taps the row of a list whose texts include text. */
    private static void clickItem(Activity a, int listId, String text) {
        // The view is cast to AdapterView; a list of another kind fails with ClassCastException.
        clickItem((AdapterView<?>) a.findViewById(listId), text);
    }

    private static void clickItem(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        // Each row is built from the adapter and its texts gathered as texts() does; the first row
        // containing an exact match is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(adapter.getView(i, null, list), row);
            if (row.contains(text)) {
                // The click gets a newly built view, the position and the adapter's id for that
                // position, and it must be handled.
                assertTrue(list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i)));
                return;
            }
        }
        // Reached only when no row of the adapter shows the text.
        throw new AssertionError("no row " + text);
    }
}
