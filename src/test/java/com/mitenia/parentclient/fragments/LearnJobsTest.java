package com.mitenia.parentclient.fragments;

import static com.mitenia.parentclient.fragments.ContentJobsTest.clickText;
import static com.mitenia.parentclient.fragments.ContentJobsTest.row;
import static com.mitenia.parentclient.fragments.ContentJobsTest.fragment;
import static com.mitenia.parentclient.fragments.ContentJobsTest.tab;
import static com.mitenia.parentclient.fragments.ContentJobsTest.waitText;
import static com.mitenia.parentclient.fragments.ContentJobsTest.withRobot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitenia.parentclient.Harness;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.EnglishTaskActivity;
import com.mitenia.parentclient.activity.GeneralFragActivity;
import com.mitenia.parentclient.activity.LearnKnowledgeFragment;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.activity.MathTaskActivity;
import com.mitenia.parentclient.activity.NoFinishTaskActivity;
import com.mitenia.parentclient.activity.StoryMachineTextVoiceActivity;
import com.mitenia.parentclient.activity.StoryPushAudioActivity;
import com.mitenia.parentclient.activity.TaskAssignmentActivity;
import com.mitenia.parentclient.activity.TextbookCustomizationActivity;
import com.mitenia.parentclient.adapter.MainTab1Adapter;
import com.mitenia.parentclient.widget.MainPageItem;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Robot;

/** The learning tab, its media lists, lessons, textbook pushes and homework. */
@RunWith(RobolectricTestRunner.class)
public class LearnJobsTest {
    @After
    public void endProcess() throws ReflectiveOperationException {
        Harness.endProcess();
    }

    /**
     * The learning tab shows the homework cards, and each recommended row opens its
     * category's list; a pre-school lesson is set on the robot, and once the robot has done it the
     * parent rewards it.
     */
    @Test
    public void preschoolLessonSetThenRewarded() {
        MainActivityNew main = withRobot("13912000010", "120010");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        assertTrue(Harness.waitUntil(() -> "进行中:  0 | 已完成:  0".equals(
                ((TextView) learn.getView().findViewById(R.id.tv_content_math)).getText().toString()), 10000));
        ListView list = learn.getView().findViewById(R.id.listView);
        MainTab1Adapter rows = ContentJobsTest.rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            String first = rows.getItems(i).get(0).getName();
            Harness.run(600);
            assertTrue(rows.getView(i, null, list).findViewById(MainPageItem.RIGHT_IMG_ID).performClick());
            waitText(fragment(Harness.next(main, GeneralFragActivity.class), LearnKnowledgeFragment.class).getView(), first);
        }
        clickText(learn.getView(), "学前课程");
        GeneralFragActivity lessons = Harness.next(main, GeneralFragActivity.class);
        LearnKnowledgeFragment tabs = fragment(lessons, LearnKnowledgeFragment.class);
        ((TabLayout) tabs.getView().findViewById(R.id.general_top_tab)).getTabAt(2).select();
        waitText(tabs.getView(), "认识数字");
        View row = row(tabs.getView(), "认识数字");
        assertTrue(row.findViewById(R.id.publish_work).performClick());
        assertTrue(Harness.waitToast("布置成功"));
        assertTrue(Harness.waitUntil(() -> row(tabs.getView(), "认识数字").findViewById(R.id.cancel_work).isShown(), 5000));

        Harness.servers().finishTasks("120010");
        ((TabLayout) tabs.getView().findViewById(R.id.general_top_tab)).getTabAt(3).select();
        ((TabLayout) tabs.getView().findViewById(R.id.general_top_tab)).getTabAt(2).select();
        assertTrue(Harness.waitUntil(() -> row(tabs.getView(), "认识数字").findViewById(R.id.lesson_reward_icontext).isShown(), 10000));
        assertTrue(row(tabs.getView(), "认识数字").findViewById(R.id.lesson_reward_icontext).performClick());
        assertTrue(Harness.waitToast("奖励发送成功"));
    }

    /** An item of the enlightenment lists is played on the robot and collected. */
    @Test
    public void enlightenmentItemPlaysOnRobot() {
        MainActivityNew main = withRobot("13912000011", "120011");
        Robot robot = Harness.servers().robot("120011");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        clickText(learn.getView(), "启蒙知识");
        GeneralFragActivity lists = Harness.next(main, GeneralFragActivity.class);
        LearnKnowledgeFragment tabs = fragment(lists, LearnKnowledgeFragment.class);
        waitText(tabs.getView(), "恐龙百科");
        Harness.run(1000);
        assertTrue(row(tabs.getView(), "恐龙百科").findViewById(R.id.sendToPhone).performClick());
        assertTrue(Harness.waitToast("点播已发送"));
        assertTrue(Harness.waitUntil(() -> robot.activity().equals("听《恐龙百科》"), 10000));

        // collected here, it is listed under the favourites icon, where it is removed again
        Harness.run(1000);
        assertTrue(row(tabs.getView(), "恐龙百科").findViewById(R.id.follow_layout).performClick());
        assertTrue(Harness.waitToast("收藏成功"));
        assertTrue(learn.getView().findViewById(R.id.icon).performClick());
        GeneralFragActivity fav = Harness.next(main, GeneralFragActivity.class);
        View favs = fragment(fav, LearnKnowledgeFragment.class).getView();
        waitText(favs, "恐龙百科");
        Harness.run(1000);
        assertTrue(row(favs, "恐龙百科").findViewById(R.id.follow_layout).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您是否取消该收藏？", ((TextView) confirm.findViewById(R.id.textview)).getText().toString());
        assertTrue(confirm.findViewById(R.id.commit).performClick());
        assertTrue(Harness.waitToast("取消收藏成功"));
    }

    /**
     * A song of the 科普明星 经典儿歌 list is collected; the story first in the 睡前故事 list
     * beside it still shows as not collected.
     */
    @Test
    public void popstarSongCollectedLeavesStoryUncollected() {
        MainActivityNew main = withRobot("13912000031", "120031");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        clickText(learn.getView(), "科普明星");
        LearnKnowledgeFragment tabs = fragment(Harness.next(main, GeneralFragActivity.class), LearnKnowledgeFragment.class);
        ((TabLayout) tabs.getView().findViewById(R.id.general_top_tab)).getTabAt(1).select();
        waitText(tabs.getView(), "小星星");
        waitText(tabs.getView(), "三只小猪");
        Harness.run(1000);
        assertTrue(row(tabs.getView(), "小星星").findViewById(R.id.follow_layout).performClick());
        assertTrue(Harness.waitToast("收藏成功"));
        assertTrue(Harness.waitUntil(() -> row(tabs.getView(), "小星星").findViewById(R.id.followed).isShown(), 5000));
        Harness.run(1000);
        View story = row(tabs.getView(), "三只小猪");
        assertTrue(story.findViewById(R.id.follow).isShown());
        assertFalse(story.findViewById(R.id.followed).isShown());
    }

    /**
     * A textbook URL is checked field by field and pushed to the robot; each answer of the
     * robot shows its message; the shared course is listed under 所有推送 and the robot's study
     * records under 学习记录.
     */
    @Test
    public void textbookPushedToRobot() {
        MainActivityNew main = withRobot("13912000012", "120012");
        Robot robot = Harness.servers().robot("120012");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        clickText(learn.getView(), "小学课程");
        assertEquals("此为老版课程入口，推荐使用'同步教材'", Harness.toast());
        TextbookCustomizationActivity book = Harness.next(main, TextbookCustomizationActivity.class);
        ((TabLayout) book.findViewById(R.id.tl_textbook)).getTabAt(1).select();
        View form = fragment(book, TextbookPushUrlFragment.class).getView();

        push(form, "请填写下载网址");
        ((EditText) form.findViewById(R.id.edt_url)).setText("course-31.zip");
        push(form, "请填写标题");
        ((EditText) form.findViewById(R.id.edt_title)).setText("三年级英语 Unit 3");
        push(form, "请选择类型");
        pick(form, R.id.tv_type_1, 0);
        pick(form, R.id.tv_type_2, 2);
        assertEquals("三年级", ((TextView) form.findViewById(R.id.tv_type_2)).getText().toString());
        RadioButton open = form.findViewById(R.id.web_open);
        open.performClick();
        assertTrue(open.isChecked());

        push(form, null);
        waitDialog("推送失败，请检查推送内容是否正确！");
        ((EditText) form.findViewById(R.id.edt_url)).setText("http://media.example:8030/files/course-31.zip");
        push(form, null);
        assertTrue(Harness.waitUntil(() -> lessons(robot, "course-31.zip") == 1, 10000));
        assertTrue(Harness.waitUntil(() -> form.findViewById(R.id.btn_push).isEnabled(), 10000)); // the robot's answer came
        push(form, null); // while the robot still downloads it
        waitDialog("已推送，请到机器人学习英语界面查看下载状态");
        assertEquals(1, lessons(robot, "course-31.zip")); // the push reached the robot once

        robot.finishLesson("lesson.studyRecord", "英语", "三年级上册", "Unit 3 读课文", "口语", 90);
        close(book);
        Harness.run(3000); // the robot has downloaded it
        clickText(learn.getView(), "小学课程");
        TextbookCustomizationActivity again = Harness.next(main, TextbookCustomizationActivity.class);
        View all = fragment(again, TextbookPushAllFragment.class).getView();
        waitText(all, "三年级英语 Unit 3");
        View shared = row(all, "三年级英语 Unit 3");
        assertEquals("推送次数：1", ((TextView) shared.findViewById(R.id.tv_hits)).getText().toString());
        assertTrue(shared.findViewById(R.id.btn_push).performClick());
        waitDialog("如果机器人已下载该课程将会被覆盖，是否推送？");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick()); // pushed again, overwriting
        assertTrue(Harness.waitUntil(() -> lessons(robot, "course-31.zip") == 2, 10000));
        Harness.run(1000); // the robot's answer came and the app told the cloud (shareLesson)
        close(again);
        clickText(learn.getView(), "小学课程");
        again = Harness.next(main, TextbookCustomizationActivity.class);
        waitText(fragment(again, TextbookPushAllFragment.class).getView(), "推送次数：2");

        robot.setFreeSpace(0);

        push(filledUrlForm(again, "http://media.example:8030/files/course-32.zip", "三年级英语 Unit 4"), null);
        waitDialog("机器人内存空间不足，推送失败！");

        ((TabLayout) again.findViewById(R.id.tl_textbook)).getTabAt(2).select();
        View records = fragment(again, TextbookLearnRecordFragment.class).getView();
        waitText(records, "Unit 3 读课文");
        waitText(records, "英语(上)");
        waitText(records, "口语练习");
    }

    /**
     * A textbook push that gets no answer within 10 s (the server hangs, so the robot never hears
     * of it) reports the failure and lets the user tap 推送 again.
     */
    @Test
    public void textbookPushUnansweredCanBeRetried() {
        MainActivityNew main = withRobot("13912000015", "120015");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        clickText(learn.getView(), "小学课程");
        TextbookCustomizationActivity book = Harness.next(main, TextbookCustomizationActivity.class);
        View form = filledUrlForm(book, "http://media.example:8030/files/course-33.zip", "三年级英语 Unit 5");

        Harness.servers().mute("13912000015", true);
        push(form, null);
        assertFalse(form.findViewById(R.id.btn_push).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("推送异常，请保持机器人在线", dialogText());
        assertTrue(form.findViewById(R.id.btn_push).isEnabled());
        Harness.servers().mute("13912000015", false);
    }

    /**
     * A textbook push that gets no answer, and the user goes back before its 10 s are up: the app
     * keeps running, shows no failure for the left screen, and the textbooks open again.
     */
    @Test
    public void textbookPushUnansweredThenLeft() {
        MainActivityNew main = withRobot("13912000016", "120016");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        clickText(learn.getView(), "小学课程");
        TextbookCustomizationActivity book = Harness.next(main, TextbookCustomizationActivity.class);
        View form = filledUrlForm(book, "http://media.example:8030/files/course-33.zip", "三年级英语 Unit 5");

        Harness.servers().mute("13912000016", true);
        push(form, null);
        close(book);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse("推送异常，请保持机器人在线".equals(dialogText()));
        clickText(learn.getView(), "小学课程");
        Harness.next(main, TextbookCustomizationActivity.class);
        Harness.servers().mute("13912000016", false);
    }

    /** On a story machine (S1): a textbook's units are listed and one is played on the robot. */
    @Test
    public void storyMachineUnitPlaysOnRobot() {
        MainActivityNew main = withRobot("13912000014", "S12014");
        Robot robot = Harness.servers().robot("S12014");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        clickText(learn.getView(), "小学课程");
        StoryMachineTextVoiceActivity books = Harness.next(main, StoryMachineTextVoiceActivity.class);
        View all = fragment(books, TextbookPushAllFragment.class).getView();
        waitText(all, "三年级英语上册");
        View item = row(all, "三年级英语上册");
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        StoryPushAudioActivity units = Harness.next(books, StoryPushAudioActivity.class);
        waitText(units.getWindow().getDecorView(), "Unit 1;Hello");
        Harness.run(1000);
        assertTrue(row(units.getWindow().getDecorView(), "Unit 1;Hello").findViewById(R.id.sendToPhone).performClick());
        assertTrue(Harness.waitToast("点播已发送"));
        assertEquals("听《Unit 1》", robot.activity()); // the app sends the name unescaped: its ';' ends the field
    }

    /**
     * From the maths card the parent opens the homework screen, sets a level of a unit on
     * the robot (refused while nothing is chosen), finds it among the running tasks (by its point
     * and level) and deletes it; from the English card a text part set in two learning modes makes
     * two running tasks; the units can be picked on a phone-sized screen.
     */
    @Test
    public void mathHomeworkSetOnRobot() {
        MainActivityNew main = withRobot("13912000013", "120013");
        FragmentLearnNew learn = tab(main, 2, FragmentLearnNew.class);
        View card = learn.getView().findViewById(R.id.rl_math);
        assertTrue(Harness.waitUntil(card::isShown, 10000));
        assertTrue(card.performClick());
        MathTaskActivity math = Harness.next(main, MathTaskActivity.class);
        assertTrue(Harness.waitUntil(() -> "当前教材：人教版>数学>一年级>上册".equals(
                ((TextView) math.findViewById(R.id.tv_learn_record)).getText().toString()), 10000));
        waitText(math.getWindow().getDecorView(), "进行的任务(0)");

        Harness.click(math, R.id.fl_task);
        TaskAssignmentActivity assign = Harness.next(math, TaskAssignmentActivity.class);
        View root = assign.getWindow().getDecorView();
        waitText(root, "数一数");
        clickText(root, "数一数");
        TaskLessonFragment lesson = fragment(assign, TaskLessonFragment.class);
        assertTrue(lesson.getView().findViewById(R.id.confirm).performClick());
        assertEquals("请选择学习任务", Harness.toast());
        waitText(lesson.getView(), "第一单元");
        clickText(lesson.getView(), "第一单元");
        waitText(lesson.getView(), "数一数有几个苹果");
        clickText(lesson.getView(), "数一数有几个苹果");
        assertTrue(lesson.getView().findViewById(R.id.confirm).performClick());
        assertTrue(Harness.waitToast("布置成功"));
        assertTrue(assign.isFinishing());
        shadowOf(math).receiveResult(assign.getIntent(), shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        waitText(math.getWindow().getDecorView(), "进行的任务(1)");
        waitText(math.getWindow().getDecorView(), "数数");
        waitText(math.getWindow().getDecorView(), "数一数有几个苹果");

        // the running tasks' "more" lists it, and its swipe menu deletes it
        assertTrue(row(math.getWindow().getDecorView(), "进行的任务(1)").findViewById(R.id.iv_more).performClick());
        NoFinishTaskActivity running = Harness.next(math, NoFinishTaskActivity.class);
        SwipeMenuRecyclerView tasks = running.findViewById(R.id.recyclerView);
        waitText(tasks, "删除");
        swipeLeft(row(tasks, "删除"));
        clickText(tasks, "删除");
        assertTrue(Harness.waitToast("删除成功"));

        // on a phone-sized screen
        assertTrue(learn.getView().findViewById(R.id.rl_english).performClick());
        EnglishTaskActivity english = Harness.next(main, EnglishTaskActivity.class);
        waitText(english.getWindow().getDecorView(), "进行中的任务(0)");
        Harness.click(english, R.id.task_type_one);
        TaskAssignmentActivity text = Harness.next(english, TaskAssignmentActivity.class);
        waitText(text.getWindow().getDecorView(), "Greetings");
        clickText(text.getWindow().getDecorView(), "Greetings");
        View parts = fragment(text, TaskLessonFragment.class).getView();
        waitText(parts, "Unit 1");
        clickText(parts, "Unit 1");
        waitText(parts, "part1");
        clickText(parts, "part1");
        clickText(parts, "精听");
        clickText(parts, "跟读");
        assertTrue(parts.findViewById(R.id.confirm).performClick());
        assertTrue(Harness.waitToast("布置成功"));
        shadowOf(english).receiveResult(text.getIntent(), shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        waitText(english.getWindow().getDecorView(), "进行中的任务(2)");
    }

    // ---------------------------------------------------------------- helpers

    /** The user drags a row from right to left across the screen. */
    private static void swipeLeft(View row) {
        long t = android.os.SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        int x = row.getWidth() - 5;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 20f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 0, y, 0));
        Harness.run(500);
    }

    /** Taps 推送; with a message, expects that toast (and nothing sent). */
    private static void push(View form, String toast) {
        assertTrue(form.findViewById(R.id.btn_push).performClick());
        if (toast != null) {
            assertEquals(toast, Harness.toast());
        }
    }

    /** Opens the chooser of a type field and picks a row. */
    /** Opens the URL-push tab and fills its form with the given course url and title, and types 0 and 2. */
    private static View filledUrlForm(TextbookCustomizationActivity book, String url, String title) {
        ((TabLayout) book.findViewById(R.id.tl_textbook)).getTabAt(1).select();
        View form = fragment(book, TextbookPushUrlFragment.class).getView();
        ((EditText) form.findViewById(R.id.edt_url)).setText(url);
        ((EditText) form.findViewById(R.id.edt_title)).setText(title);
        pick(form, R.id.tv_type_1, 0);
        pick(form, R.id.tv_type_2, 2);
        return form;
    }

    private static void pick(View form, int field, int position) {
        assertTrue(form.findViewById(field).performClick());
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.lv_textbook_type);
        list.performItemClick(null, position, 0);
    }

    /** The user leaves the screen: it finishes and the system stops and destroys it. */
    private static void close(android.app.Activity a) {
        a.finish();
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(a);
        system.callActivityOnStop(a);
        system.callActivityOnDestroy(a);
    }

    /** How many times a lesson with this url reached the robot. */
    private static long lessons(Robot robot, String url) {
        return robot.inbox().stream().filter(o -> "lesson".equals(o.get("kind").getAsString()) && o.get("url").getAsString().endsWith(url)).count();
    }

    private static void waitDialog(String text) {
        assertTrue("dialog \"" + text + "\" (shown: " + dialogText() + ")",
                Harness.waitUntil(() -> text.equals(dialogText()), 10000));
    }

    /** The message of the latest dialog the app showed. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.tv_content);
        return t == null ? null : t.getText().toString();
    }
}
