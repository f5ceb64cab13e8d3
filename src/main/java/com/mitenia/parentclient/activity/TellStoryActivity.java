/*
 * Shows the parent's story list for the current toy, with a status badge on each story. onStart
 * asks the TCP service for all lessons. The reply arrives as a ParentGetAllLesson event, and its
 * JSON description is parsed into TellStoryInfo items in list. The adapter holds that same list,
 * so clearing it, refilling it and notifying is enough to redraw. Connection errors swap the
 * loading animation for the no-network view, while timeouts and not-logged-in just reveal the list
 * as it stands. Badges come from the server's exists flag, or else from how many recorded files
 * are in the story's folder on disk.
 */
package com.mitenia.parentclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.RecordInfo;
import com.mitenia.parentclient.entry.TellStoryInfo;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;
import com.mitenia.tcp.ParentGetAllLesson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TellStoryActivity extends SubscriberActivity {
    private RecyclerView mRecyclerView;
    private MyAdapter adapter;
    /**
     * Created once in initView and passed to MyAdapter by reference; every change here must be
     * followed by a notify call on adapter, or the RecyclerView shows stale rows.
     */
    private List<TellStoryInfo> list;
    private Context mContext;
    /**
     * loading holds the animated spinner shown until the first event arrives; noNet is only
     * revealed on connect errors and disconnects.
     */
    private LinearLayout loading , noNet;
    private AnimationDrawable animationDrawable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tell_story_activity);
        mContext = TellStoryActivity.this;
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so coming back to this screen sends a fresh
        // lesson request.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding recomputes every badge from the files on disk, which may have changed after
        // returning from RecordStoryActivity.
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        MyApp.getTcpService().getAllLesson(Pref.getCurrentToyidWithPid(this, MyApp.s_pid));
    }

    private void initView() {
        list = new ArrayList<>();
        TextView chat_toy_name = findViewById(R.id.chat_toy_name);
        chat_toy_name.setText("爸妈讲故事");
        mRecyclerView = findViewById(R.id.recycleView);
        adapter = new MyAdapter(this, list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        loading = findViewById(R.id.loading);
        ImageView loading_bg = findViewById(R.id.loading_bg);
        noNet = findViewById(R.id.no_net_bg);
        // Until a reply or an error event arrives, the spinner shows and the list stays hidden.
        loading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        animationDrawable = (AnimationDrawable) loading_bg.getBackground();
        animationDrawable.start();
    }

    /**
     * Returns the files under STORY_RECORD_DIR/<pid>/<sid>/, for pid 12 and sid 7 the folder
     * STORY_RECORD_DIR + "12/7/". The folder is created first, so a story never recorded lists as
     * an empty folder.
     */
    private File[] getFiles(int sid){
        File dir = new File(Constants.STORY_RECORD_DIR + MyApp.s_pid + "/" + sid + "/");
        if (!dir.exists()){
            dir.mkdirs();
        }
        return dir.listFiles();
    }

    public void onEventMainThread(ParentGetAllLesson p) {
        loading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
        // Clearing first means a repeated reply replaces the list instead of appending duplicates.
        list.clear();
        try {
            JSONArray jsonArray = new JSONArray(p.mDesc);
            for (int i = 0; i < jsonArray.length(); i++) {
                TellStoryInfo info = new TellStoryInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                info.sid = jsonObject.optInt("sid");
                info.setExists(jsonObject.optBoolean("exists"));
                info.title = jsonObject.optString("title");
                info.video = jsonObject.optString("video");
                info.audio = jsonObject.optString("audio");
                info.cover = jsonObject.optString("cover");
                info.parts = jsonObject.optString("parts");
                // getJSONArray throws when parts is missing or not an array; control then jumps to
                // the catch, leaving only the entries parsed so far in list.
                JSONArray jsonArray1 = jsonObject.getJSONArray("parts");
                info.recordInfo = new ArrayList<RecordInfo>();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    RecordInfo recordInfo = new RecordInfo();
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                    recordInfo.pic = jsonObject1.optString("pic");
                    recordInfo.txt = jsonObject1.optString("txt");
                    recordInfo.audio = jsonObject1.optString("audio");
                    info.recordInfo.add(recordInfo);
                }
                list.add(info);
            }
                adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            adapter.notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    @Override
    public void onEventMainThread(ConnectErrorEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        // Unlike timeout and not-login, a connect error leaves the list hidden and shows the
        // no-network view.
        noNet.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(CommuTimeoutEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        // The list is shown even though it may still be empty, since no reply filled it.
        mRecyclerView.setVisibility(View.VISIBLE);
        animationDrawable.stop();

    }

    @Override
    public void onEventMainThread(CommuNotLoginEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(DisconnectEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    /**
     * Binds each TellStoryInfo to a cover image, a bold title and a state badge, and opens the
     * recording screen when the cover is tapped.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        Context context;
        List<TellStoryInfo> list;

        public MyAdapter(Context context, List<TellStoryInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final TellStoryInfo info = list.get(position);
            if (info.cover != null) {
                ImgLoadSingleton.getInstance(context).loadRemoteImage(holder.storyBg, info.cover, info.cover, R.drawable.story_default);
            } else {
                holder.storyBg.setImageResource(R.drawable.story_default);
            }
            Typeface typeface = Typeface.createFromAsset(getAssets(),"jingdianyuantijian.ttf");
            holder.storyName.setTypeface(typeface);
            TextPaint paint = holder.storyName.getPaint();
            paint.setFakeBoldText(true);
            holder.storyName.setText(info.title);
            // S1 robots get no badge at all.
            if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1){
                holder.state.setVisibility(View.GONE);
            }else {
                // For stories the server reports as existing, a non-empty video field shows
                // already pushed, otherwise waiting to push.
                if (info.exist()) {
                    if (!TextUtils.isEmpty(info.video)) {
                        holder.state.setBackgroundResource(R.drawable.aready_push);
                    } else if (TextUtils.isEmpty(info.video)) {
                        holder.state.setBackgroundResource(R.drawable.no_push);
                    }
                } else {
                    // Otherwise the badge follows the local file count against the number of
                    // parts. With 3 parts: 0 files gives no badge, 3 gives no_push, and any other
                    // count gives aready_record, as RecordStoryActivity pushes only 3.
                    if (getFiles(info.sid).length == 0) {
                        holder.state.setBackground(null);
                    } else if (getFiles(info.sid).length != info.recordInfo.size()) { // 文件夹内文件数与剧本数不等时 为未录完
                        holder.state.setBackgroundResource(R.drawable.aready_record);
                    } else if (getFiles(info.sid).length == info.recordInfo.size()) { //剧本数和文件数相等时 显示待上传
                        holder.state.setBackgroundResource(R.drawable.no_push);
                    }
                }
            }
            holder.storyBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RecordStoryActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole TellStoryInfo is passed as a Parcelable under the key
                    // "recordInfo", which is the key RecordStoryActivity reads it from.
                    bundle.putParcelable("recordInfo", info);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.tell_story_recycle_item, parent, false));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView storyBg, state;
            TextView storyName;

            public ViewHolder(View itemView) {
                super(itemView);
                storyBg = (ImageView) itemView.findViewById(R.id.story_bg);
                storyName = (TextView) itemView.findViewById(R.id.story_name);
                state = itemView.findViewById(R.id.state);
            }
        }
    }

}
