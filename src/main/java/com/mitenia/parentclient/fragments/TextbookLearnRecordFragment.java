/*
 * Shows the current toy's shared-lesson study records as a list grouped by grade. Creating the
 * view sends a query over the TCP service while a loading animation runs, and the reply arrives
 * later as a ParentQueryShareLessonReportEvent on the main thread. That handler decodes the
 * records, keeps those scoring above 20, puts a header copy before each change of grade and hands
 * the rows to the adapter. When no records remain or the JSON cannot be parsed, it shows the
 * empty-state image instead.
 */
package com.mitenia.parentclient.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.TextbookLearnRecordAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.CompleteInfo;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.tcp.ParentQueryShareLessonReportEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextbookLearnRecordFragment extends SubscriberFragment {
    private LinearLayout lineLoading;
    private ImageView imgLoadingBg;
    /**
     * Kept by startLoadingView so that stopLoadingView stops the same animation; it is null until
     * loading starts or when the image has no background.
     */
    private AnimationDrawable loadingAnim;
    private ListView lv_textbook_all;
    private TextbookLearnRecordAdapter mAdapter;
    private ImageView img_study_record;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_textbook_learn_record, null);
        lineLoading = (LinearLayout) mView.findViewById(R.id.line_loading);
        imgLoadingBg = (ImageView) mView.findViewById(R.id.img_loading_bg);
        img_study_record = (ImageView) mView.findViewById(R.id.img_study_record);
        lv_textbook_all = (ListView) mView.findViewById(R.id.lv_textbook_all);
        mAdapter=new TextbookLearnRecordAdapter(getActivity());
        lv_textbook_all.setAdapter(mAdapter);
        getData();
        return mView;
    }
    private void getData() {
        startLoadingView();
        MyApp.getTcpService().queryShareLessonReport(Pref.getCurrentToyidWithPid(MyApp.s_pid), "lesson.studyRecord");
    }

    public void onEventMainThread(ParentQueryShareLessonReportEvent event) {
        try {
            // Stopped first so the animation ends on every path, including the empty and error
            // branches.
            stopLoadingView();
            JSONObject jsonObject = new JSONObject(event.mDesc);
            if (jsonObject != null) {
               JSONArray jsonArray = jsonObject.optJSONArray("values");
                // A missing or empty "values" array means there are no records, so the empty-state
                // image replaces the list.
                if (jsonArray==null||jsonArray.length()==0){
                    showImage();
                    return;
                }
               // Each array element maps onto RecordValues by field name, and its value field
               // holds a further JSON string that is decoded into CompleteInfo.
               List<RecordValues>  list = new Gson().fromJson(jsonArray.toString(),
                        new TypeToken<List<RecordValues>>(){}.getType());
               List<CompleteInfo> list1 = new ArrayList<>();
                for (RecordValues value : list) {
                    CompleteInfo mCompleteInfo = new Gson().fromJson(value.getValue(), CompleteInfo.class);
                    // Only scores strictly above 20 are kept, so a score of exactly 20 is dropped.
                    if (mCompleteInfo.getScore()>20){
                        list1.add(mCompleteInfo);
                    }
                }
                if (list1!=null&&list1.size()>0){
                    String tempGrade ="";
                    List<CompleteInfo> newList = new ArrayList<>();

                    // Each grade is compared only with the one before it, so records must arrive
                    // ordered by grade: A, A, B gives header A, A, A, header B, B, while A, B, A
                    // gives A a second header. tempGrade starts empty, so the first record gets a
                    // header unless its grade is the empty string.
                    for (CompleteInfo info : list1) {
                        if (! tempGrade.equals(info.getGrade())){
                            CompleteInfo grade = null;
                            try {
                                // A clone is used so that setting the header's item type to 0
                                // leaves the record itself at type 1.
                                grade = (CompleteInfo)info.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            grade.setItem_type(0);
                            newList.add(grade);
                            tempGrade = info.getGrade();
                        }
                        info.setItem_type(1);
                        newList.add(info);
                    }
                    mAdapter.setData(newList);
                }else {
                    showImage();
                }
            } else {
                showImage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showImage();
        }
    }

    /**
     * Hides the list and shows the placeholder image; nothing in this class makes the list visible
     * again.
     */
    private void showImage() {
        lv_textbook_all.setVisibility(View.GONE);
        img_study_record.setVisibility(View.VISIBLE);
    }

    private void startLoadingView() {
        lineLoading.setVisibility(View.VISIBLE);
        // The background must be an AnimationDrawable or this cast throws; with no background,
        // only the container is shown.
        loadingAnim = (AnimationDrawable) imgLoadingBg.getBackground();
        if (loadingAnim != null)
            loadingAnim.start();
    }

    private void stopLoadingView() {
        if (lineLoading != null)
            lineLoading.setVisibility(View.GONE);
        if (loadingAnim != null)
            loadingAnim.stop();
    }
    /**
     * Gson target for one element of "values"; only value is read here, and the other fields are
     * decoded but unused.
     */
    private class RecordValues{

        private long cdt;
        private String tid;
        private String key1;
        private String key2;
        private String value;


        public long getCdt() {
            return cdt;
        }

        public void setCdt(long cdt) {
            this.cdt = cdt;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getKey1() {
            return key1;
        }

        public void setKey1(String key1) {
            this.key1 = key1;
        }

        public String getKey2() {
            return key2;
        }

        public void setKey2(String key2) {
            this.key2 = key2;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }





    }
}
