/*
 * List adapter for alarm rows: setData copies the caller's list into its own, and getView binds
 * each AlarmInfo's time and title to the two text views of the platform's two-line list item. Row
 * ids are the positions.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitenia.parentclient.entry.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm clocks set on the robot itself (footer of the alarm page): one row per AlarmInfo, time
 * above title.
 */
public class ActivityRobotAlarmClockAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned copy, so later changes to the caller's list appear only after setData is called again.
     */
    private List<AlarmInfo> data = new ArrayList<>();

    public ActivityRobotAlarmClockAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows; null clears them.
     */
    public void setData(List<AlarmInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Makes the attached list ask getCount again and redraw after the swap.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is given; a recycled row keeps its old texts
            // until both are set again below.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Throws for a position outside the current data, as getItem does.
        AlarmInfo info = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.time);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.title);
        return convertView;
    }
}
