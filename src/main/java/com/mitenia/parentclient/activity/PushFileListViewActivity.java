/*
 * Lets the user pick exactly one local video or audio item from a two-group expandable list and
 * hand it back to the calling activity. initDate fills dateMap with group 0 for videos and group 1
 * for audio, each sorted newest first. The adapter gets that same map object and is refreshed
 * after the fill. Tapping a child toggles a single selection tracked by currGroup, currChild,
 * media and alreadyCheck, and shows the detail bar. The commit button returns media as an Intent
 * extra with result code 100 and finishes.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.PushFileListViewAdapter;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.Media;
import com.mitenia.parentclient.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushFileListViewActivity extends SubscriberActivity {
    /**
     * True while one child is selected; taps on other children only show a toast until the same
     * child is tapped again to deselect it.
     */
    public boolean alreadyCheck;
    private Context context;
    /**
     * Keyed by group position, so keys 0 and 1 double as the ExpandableListView group indexes;
     * LinkedHashMap keeps them in insertion order.
     */
    private Map<Integer, List<Media>> dateMap = new LinkedHashMap<Integer, List<Media>>();
    private PushFileListViewAdapter mAdapter;
    private int currGroup;
    private int currChild;
    private Media media;
    private LinearLayout detail;
    private TextView fileName;

    private ImageView commitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.push_file_activity);

        TextView tv = (TextView) findViewById(R.id.chat_toy_name);
        detail = (LinearLayout) findViewById(R.id.push_file_add_detail);
        fileName = (TextView) findViewById(R.id.push_file_add_name);
        commitBtn = (ImageView) findViewById(R.id.push_file_add_commit);
        ExpandableListView listview = (ExpandableListView) findViewById(R.id.push_file_listview);
        tv.setText("推送文件");

        // The adapter receives the same map object that initDate fills afterwards, and initDate
        // then calls notifyDataSetChanged.
        mAdapter = new PushFileListViewAdapter(this, dateMap);
        listview.setAdapter(mAdapter);
        listview.expandGroup(0);


        initDate();
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                if (!alreadyCheck) {
                    detail.setVisibility(View.VISIBLE);
                    currChild = childPosition;
                    currGroup = groupPosition;
                    // Group and child positions index straight into dateMap, e.g. group 1, child 2
                    // is the third newest audio item.
                    media = dateMap.get(groupPosition).get(childPosition);
                    media.isCheck = true;
                    alreadyCheck = true;
                    fileName.setText("已选" + media.getDisplayName());
                    mAdapter.notifyDataSetChanged();
                } else {


                    // Only the exact child that was selected can clear the selection; any other
                    // child leaves it untouched.
                    if (currChild == childPosition && groupPosition == currGroup) {
                        detail.setVisibility(View.GONE);
                        media.isCheck = false;
                        alreadyCheck = false;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(PushFileListViewActivity.this, "一次只能选择一个");

                    }

                }


                return true;
            }


        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // putExtra only takes an object as an extra if it is Serializable or Parcelable,
                // so Media must be one of them.
                intent.putExtra("media", media);
                PushFileListViewActivity.this.setResult(100, intent);
                ((Activity) context).finish();
            }
        });
    }

    private void initDate() {

        List<Media> videoMediaList = Utils.getVideoList(this, false);
        Collections.sort(videoMediaList, new ComparatorDate());
        dateMap.put(0, videoMediaList);

        List<Media> audioMediaList = Utils.getAudioList(this, false);
        Collections.sort(audioMediaList, new ComparatorDate());
        dateMap.put(1, audioMediaList);
        mAdapter.notifyDataSetChanged();

    }

    // Newest first
    class ComparatorDate implements Comparator<Media> {
        @Override
        public int compare(Media lhs, Media rhs) {
            // Both times are scaled in long arithmetic before comparing; returning 1 when rhs is
            // larger puts larger times first, e.g. 200 sorts before 100.
            long lhsTime = lhs.getUpdateTime() * 1000L;
            long rhsTime = rhs.getUpdateTime() * 1000L;
            if (rhsTime > lhsTime) {
                return 1;
            } else if (rhsTime == lhsTime) {
                return 0;
            } else {
                return -1;
            }
        }
    }

}
