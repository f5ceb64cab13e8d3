/*
 * Shows the habit-reminder screen as five expandable sections: getting up, breakfast, lunch,
 * dinner and sleep. The sections are built locally with placeholder items. Each onStart asks the
 * TCP service for every "xg.*" setting, and ParentGetHabitRemindMediaEvent overwrites each
 * matching section's title, enable flag, time and label lists by mapping the setting key to the
 * section name. Replies to reminder or praise commands, and to saved settings, only show toasts,
 * and a saved setting also triggers a fresh fetch. TempCache.isType is shared state that says
 * which kind of setting change is waiting for a reply.
 */
package com.mitenia.parentclient.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.HabitSectionedExpandableHelper;
import com.mitenia.parentclient.adapter.ItemClickListener;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.HabitRemindInfo;
import com.mitenia.parentclient.entry.Section;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentGetHabitRemindMediaEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.ParentSetHabitRemindMediaEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitRemindPage extends SubscriberActivity implements ItemClickListener
{
    private RecyclerView mRecyclerView;

    private HabitSectionedExpandableHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.habit_remind_activity);
        StatusBarUtil.darkMode(this, true, Color.WHITE, 0);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        // The helper owns the section adapter and its GridLayoutManager and reports item clicks
        // back to this activity through ItemClickListener.
        helper = new HabitSectionedExpandableHelper(this, mRecyclerView, this, 2);

        // Each section starts with four HabitRemindInfo items built from (0,0) to (3,3). The
        // section names passed to addSection are the keys that the reply handler later uses with
        // getSection, so both sets of strings must stay identical.
        ArrayList<HabitRemindInfo> habitContList=new ArrayList<>();
        habitContList.add(new HabitRemindInfo(0,0));
        habitContList.add(new HabitRemindInfo(1,1));
        habitContList.add(new HabitRemindInfo(2,2));
        habitContList.add(new HabitRemindInfo(3,3));

        helper.addSection("起床习惯培养", false, habitContList);
        ArrayList<HabitRemindInfo> habitContList2=new ArrayList<>();
        habitContList2.add(new HabitRemindInfo(0,0));
        habitContList2.add(new HabitRemindInfo(1,1));
        habitContList2.add(new HabitRemindInfo(2,2));
        habitContList2.add(new HabitRemindInfo(3,3));

        helper.addSection("早饭习惯培养", false, habitContList2);
        ArrayList<HabitRemindInfo> habitContList3=new ArrayList<>();
        habitContList3.add(new HabitRemindInfo(0,0));
        habitContList3.add(new HabitRemindInfo(1,1));
        habitContList3.add(new HabitRemindInfo(2,2));
        habitContList3.add(new HabitRemindInfo(3,3));

        helper.addSection("中饭习惯培养", false, habitContList3);
        ArrayList<HabitRemindInfo> habitContList4=new ArrayList<>();
        habitContList4.add(new HabitRemindInfo(0,0));
        habitContList4.add(new HabitRemindInfo(1,1));
        habitContList4.add(new HabitRemindInfo(2,2));
        habitContList4.add(new HabitRemindInfo(3,3));

        helper.addSection("晚饭习惯培养", false, habitContList4);
        ArrayList<HabitRemindInfo> habitContList5=new ArrayList<>();
        habitContList5.add(new HabitRemindInfo(0,0));
        habitContList5.add(new HabitRemindInfo(1,1));
        habitContList5.add(new HabitRemindInfo(2,2));
        habitContList5.add(new HabitRemindInfo(3,3));

        helper.addSection("睡觉习惯培养", false, habitContList5);
        // A single refresh after all five sections are added.
        helper.notifyDataSetChanged();
        setSimpleTitle("习惯培养");
    }
    private void setSimpleTitle(String title)
    {
        ((TextView)this.findViewById(R.id.chat_toy_name)).setText(title);
    }

    /**
     * th is the clicked adapter position, boxed as an Integer. The visible child at that layout
     * position is measured against the RecyclerView's top. If it lies more than 360dp down, the
     * list scrolls so the item sits that excess below the top. For example, at density 2 an item
     * 900 px down gives 900 - 720 = 180, and the item is placed 180 px from the top.
     */
    @Override
    public void itemClicked(Object th)
    {
        Rect rView = new Rect();
        mRecyclerView.getGlobalVisibleRect(rView);

        Rect headerRect = new Rect();
        final int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childAt = mRecyclerView.getChildAt(i);
            // The cast needs th to be an Integer; any other boxed type throws ClassCastException
            // here.
            if (mRecyclerView.getChildLayoutPosition(childAt) == (int) th)
            {
                childAt.getGlobalVisibleRect(headerRect);
            }
        }

        // If no visible child matched, headerRect stays empty with top 0, so distance is negative
        // and no scroll happens.
        final float distance = headerRect.top - rView.top-Utils.dip2px(this,360);
        if (distance > 0)
        {
            helper.getGridLayoutManager().scrollToPositionWithOffset((int) th, (int) distance);
        }


    }

    /**
     * Clicks on a section header need no scrolling, so nothing is done.
     */
    @Override
    public void itemClicked(Section section) {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the settings from the toy side.
        MyApp.getTcpService().getHabitRemindMsg(Pref.getCurrentToyidWithPid(MyApp.s_pid),"xg.*");
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * Each array entry holds a "key" and a "value" whose text is itself a JSON object. A key
     * outside the five xg names leaves section null, and that entry is skipped.
     */
    public void onEventMainThread(ParentGetHabitRemindMediaEvent event)
    {


        if (event.jo == null)
        {
            return;
        }

        JSONArray j_array = event.jo;
        for (int i = 0; i < j_array.length(); i++)
        {
            JSONObject j_msg = (JSONObject) j_array.opt(i);
            String key = j_msg.optString("key");

            try
            {
                // If the value text is not a JSON object, this entry is dropped by the catch below
                // and later entries are still applied.
                JSONObject j_value = new JSONObject(
                        j_msg.optString("value"));

                String title = j_value.optString("title");
                Section section = null;
                if ("xg.breakfast".equals(key))
                {
                    section = (Section)helper.getSection("早饭习惯培养");
                }
                else if ("xg.lunch".equals(key))
                {
                    section = (Section)helper.getSection("中饭习惯培养");
                }
                else if ("xg.dinner".equals(key))
                {
                    section = (Section)helper.getSection("晚饭习惯培养");
                }
                else if ("xg.getup".equals(key))
                {
                    section = (Section)helper.getSection("起床习惯培养");
                }
                else if ("xg.sleep".equals(key))
                {
                    section = (Section)helper.getSection("睡觉习惯培养");
                }
                if (section != null) {
                    section.title = title;
                    section.enable = j_value.optBoolean("enable");
                    section.time = j_value.optString("time");
                    // Both lists are cleared before refilling, so each reply replaces the labels
                    // instead of appending to them.
                    section.labelinterval.clear();
                    section.label.clear();
                    JSONArray labelArray = j_value.optJSONArray("label");
                    // optJSONArray gives null when "label" is absent; a missing array is treated
                    // as empty.
                    for (int j = 0; labelArray != null && j < labelArray.length(); j++) {
                        section.label.add(labelArray.optString(j));
                    }
                    labelArray = j_value.optJSONArray("labelinterval");
                    for (int k = 0; labelArray != null && k < labelArray.length(); k++) {
                        // Interval entries are read as strings and converted, so "5" becomes 5.
                        section.labelinterval.add(Integer.parseInt( labelArray.optString(k)));
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // One refresh after all entries are applied.
        helper.notifyDataSetChanged();

    }
    /**
     * Handles replies to control commands, but only those tagged "tx" (reminder) or "by" (praise).
     * On mEid 1 the server's message is shown, on 0 a sent confirmation is shown, and any other
     * value shows nothing.
     */
    public void onEventMainThread(ParentSendControlcmdEvent event)
    {

        android.util.Log.d("vvv", "event.mEmsg=="+event.mEmsg+"---event.mDesc=="+event.mDesc+"----event.mEid=="+event.mEid);
        // 如果是发送提醒或者表扬的命令回应

        if(!"tx".equals(event.mTag) && !"by".equals(event.mTag))
        {
            return;
        }
        if (event.mEid == 1)
        {
            Utils.showToast(HabitRemindPage.this, event.mEmsg);
        } else if (event.mEid == 0)
        {
            if("tx".equals(event.mTag))
            {
                Utils.showToast(HabitRemindPage.this, "提醒已发送");
            }else if("by".equals(event.mTag))
            {
                Utils.showToast(HabitRemindPage.this, "表扬已发送");
            }

        }
    }

    public void onEventMainThread(ParentSetHabitRemindMediaEvent event)
    {
        // Fetches again whatever the outcome, so the sections show the stored state after a
        // change.
        MyApp.getTcpService().getHabitRemindMsg(Pref.getCurrentToyidWithPid(MyApp.s_pid),"xg.*");
        // TempCache.isType is 1 for a time change and 2 for a reminder change. A success shows a
        // toast only for type 1, a failure shows one for both, and any other value shows nothing.
        // The flag is reset to 0 so a later reply does not repeat the message.
        if (event.mEid == 0)
        {
            if (TempCache.isType == 1)
            {
                Utils.showToast(HabitRemindPage.this, "设定时间成功");
                TempCache.isType = 0;

            } else if (TempCache.isType == 2)
            {
                TempCache.isType = 0;
            }

        } else
        {
            if (TempCache.isType == 1)
            {
                Utils.showToast(HabitRemindPage.this, "设定时间失败");
                TempCache.isType = 0;

            } else if (TempCache.isType == 2)
            {
                Utils.showToast(HabitRemindPage.this, "该提醒设置失败");
                TempCache.isType = 0;
            }

        }

    }
}
