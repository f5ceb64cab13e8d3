/*
 * Shows a paged list of shares fetched over the TCP service under the tag "FragPushShare", where
 * the user picks rows by checkbox or all at once and pushes the chosen ids in one request.
 * Selection is kept in two places that the click handlers update together: each ShareInfo's
 * isCheck flag drives the checkboxes, and the id set drives the push request and the select-all
 * label. Page requests go out from onStart when the list is empty and when a scroll stops on the
 * last row. Replies come back as ParentGetShareEvent, which appends and deduplicates rows, and
 * ParentSetShareEvent, which clears the selection after a successful push.
 */
package com.mitenia.parentclient.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.FragPushWebViewActivity;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.ShareInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.RoundRectImageView;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;
import com.mitenia.tcp.ParentGetShareEvent;
import com.mitenia.tcp.ParentSetShareEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragPushShare extends SubscriberFragment {

    private ListView listView;
    private ShareAdapter mAdapter;
    /**
     * The same list object is handed to ShareAdapter, so the adapter always reads these rows and
     * needs notifyDataSetChanged after each change.
     */
    private List<ShareInfo> date = new ArrayList<>();
    private ImageView selectBg;
    private TextView allSelect;
    private int currentPage;
    /**
     * The ids of the checked rows. Being a TreeSet, it drops repeats and keeps ids in ascending
     * order, which is the order they are sent in the push request.
     */
    private Set<Integer> set = new TreeSet<Integer>();
    private boolean isLastPage = false;
    private boolean isVisibility; //用来判断界面是否初始化完成
    private LinearLayout loading;
    private LinearLayout noNet;
    private AnimationDrawable animationDrawableLoading;

    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();

        View view = inflater.inflate(R.layout.push_share_fragment, null);
        listView = (ListView) view.findViewById(R.id.push_share_listview);

        selectBg = (ImageView) view.findViewById(R.id.share_select_bg);
        allSelect = (TextView) view.findViewById(R.id.share_all_select);
        LinearLayout push = (LinearLayout) view.findViewById(R.id.share_push);
        LinearLayout select = (LinearLayout) view.findViewById(R.id.share_select);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        ImageView ivLoadingBg = (ImageView) view.findViewById(R.id.loading_bg);
        animationDrawableLoading = (AnimationDrawable) ivLoadingBg.getBackground();
        noNet = (LinearLayout) view.findViewById(R.id.no_net_bg);

        mAdapter = new ShareAdapter(date, context);
        isVisibility = true; //用来判断Fragment的界面是否初始化完成

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareInfo shareInfo = date.get(position);
                Intent intent = new Intent(getActivity(), FragPushWebViewActivity.class);
                intent.putExtra("url", shareInfo.url);
                startActivity(intent);
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as a toggle. Example: with 10 rows and 3 checked, the sizes differ, so all
                // 10 become checked; pressing again finds 10 == 10 and clears them all.
                if(set.size() == date.size()){
                    set.clear();
                    for (ShareInfo info: date) {
                        info.isCheck = false;
                    }
                }else{
                    for (ShareInfo info: date) {
                        info.isCheck = true;
                        set.add(info.id);
                    }
                }

                updateSelectUI();
                mAdapter.notifyDataSetChanged();
            }
        });


        // Pushing checks four things in order: network, toy online, permission, then at least one
        // selected id. A failed check shows a toast and sends nothing.
        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //推送
                if (!Utils.isNetworkAvaible(getActivity())) {
                    Utils.showToast(context, context.getString(R.string.http_network_disconnect));
                    return;
                }

                if (!MyApp.s_isCurrentToyOnline) {
                    Utils.showToast(getActivity(), "机器人不在线，必须在线才能推送哦");
                    return;
                }

                if(!TempCache.s_play) {
                    Utils.showToast(getActivity(), getResources().getString(R.string.you_are_not_permissions));
                    return;
                }

                if(set.size() == 0){
                    Utils.showToast(getActivity(), "您还没选择推送内容，请重新选择");
                    return;
                }

                // Sends the selected ids as one JSON array in ascending order; the result comes
                // back as a ParentSetShareEvent with this fragment's tag.
                MyApp.getTcpService().setPushMsg(Pref.getCurrentToyidWithPid(MyApp.s_pid), new JSONArray(set), "FragPushShare");

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    // A new page is asked for only when scrolling stops with the last row on
                    // screen; with an empty list both sides are -1, so that case asks too.
                    if(listView.getLastVisiblePosition()==(date.size()-1)){

                        if(!isLastPage){
                            // currentPage holds the page from the last reply, so this asks for the
                            // next page, and that reply overwrites it again.
                            currentPage++;
                            MyApp.getTcpService().getPushMsg("", currentPage, 10, 0, "FragPushShare");
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void updateSelectUI(){
        // The label reads as "all selected" only when the number of selected ids equals the number
        // of rows; with no rows both are 0, so that case also reads as all selected.
        if(set.size() == date.size()){
            allSelect.setText("取消全选");
            selectBg.setBackgroundResource(R.drawable.habit_remind_check);
            allSelect.setTextColor(Color.parseColor("#fd684a"));
        }else{
            allSelect.setText("全选");
            allSelect.setTextColor(Color.parseColor("#999999"));
            selectBg.setBackgroundResource(R.drawable.habit_remind_discheck);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Fetches page 1 only when nothing is loaded yet; otherwise the rows already held are
        // shown again over the no-network view.
        if(date.isEmpty()){
            loading.setVisibility(View.VISIBLE);
            animationDrawableLoading.start();
            MyApp.getTcpService().getPushMsg("", 1, 10, 0, "FragPushShare");
        }else{
            noNet.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(ParentGetShareEvent event) {
        // Other screens use the same event type, so only replies carrying this fragment's tag are
        // handled.
        if (!event.mTag.equals("FragPushShare")) {
            return;
        }

        Gson gson = new Gson();
        try {
            JSONObject object = new JSONObject(event.mDesc);
            int page = object.optInt("page");
            JSONArray dataObj = object.optJSONArray("data");
            // A missing "page" reads as 0 and is stored as the current page all the same.
            currentPage = page;

            // Every tagged reply brings the list back into view, but only a page-1 reply stops the
            // loading animation.
            noNet.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if(currentPage==1){
                loading.setVisibility(View.GONE);
                animationDrawableLoading.stop();
            }

            // A reply without "data" carries no rows.
            if(dataObj == null){
                return;
            }
            // An empty page marks the end, so later scrolls to the bottom ask for nothing more.
            if(dataObj.length() == 0){
                isLastPage = true;
            }else{
                List<ShareInfo> share = gson.fromJson(dataObj.toString(), new TypeToken<List<ShareInfo>>(){}.getType());

                // Page 1 does not clear date here, so a repeated page is appended and merged again
                // by the duplicate removal below. Adding rows also changes date.size(): 10
                // selected rows plus 10 new ones gives 10 ≠ 20, so the label goes back to 全选.
                date.addAll(share);

                //利用LinkedHashSet去除date中重复的数据，保留原有顺序 start
                Set mSet = new LinkedHashSet(date);
                // Which rows count as duplicates depends on ShareInfo's equals and hashCode.
                ArrayList mList = new ArrayList(mSet);
                date.clear();
                date.addAll(mList);
                //利用LinkedHashSet去除date中重复的数据，保留原有顺序 end

                updateSelectUI();

                mAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // Bad JSON is only logged, so the list and the loading view keep their current state.
            e.printStackTrace();
        }

    }

    public void onEventMainThread(ParentSetShareEvent event) {
        if (!event.mTag.equals("FragPushShare")) {
            return;
        }

        // On success both the isCheck flags and the id set are cleared so they stay matched; on
        // failure the selection is kept, so pressing push again resends the same ids.
        if(event.mEid == 0){
            Utils.showToast(getActivity(), "推送成功");
            for (ShareInfo info: date) {
                info.isCheck = false;
            }
            set.clear();
            updateSelectUI();
            mAdapter.notifyDataSetChanged();

        }else{
            //提示推送异常错误
            Utils.showToast(getActivity(), event.mEmsg);
        }

    }

    /**
     * A connection error swaps the list for the no-network view and stops the loading animation.
     */
    @Override
    public void onEventMainThread(ConnectErrorEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(CommuTimeoutEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(CommuNotLoginEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(DisconnectEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        animationDrawableLoading.stop();
    }

    /**
     * Binds each ShareInfo to a row with a title, type, owner, picture and a checkbox tied to the
     * selection.
     */
    public class ShareAdapter extends BaseAdapter {
        private Context mContext;
        private List<ShareInfo> data;

        public ShareAdapter(List<ShareInfo> date, Context context) {
            this.data = date;
            this.mContext = context;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; callers read rows from the shared list by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // Rows are reused: a new row is inflated only when there is no recycled view, and its
            // child views are kept in a ViewHolder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.push_share_item, null);
                viewHolder.title = (TextView) view.findViewById(R.id.share_item_name);
                viewHolder.cate = (TextView) view.findViewById(R.id.share_cate);
                viewHolder.suser = (TextView) view.findViewById(R.id.share_user);
                viewHolder.cb = (CheckBox) view.findViewById(R.id.share_cb);
                viewHolder.bg = (RoundRectImageView) view.findViewById(R.id.share_file_bg);
                view.setTag(viewHolder);
            }else{
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bg.setBorderRadius(10);

            final ShareInfo shareInfo = data.get(position);
            viewHolder.title.setText(shareInfo.title);
            viewHolder.cate.setText("类型:" + ("web".equals(shareInfo.cate) ? "网页" : "文件"));
            viewHolder.suser.setText("分享者:" + shareInfo.owner);
            // A recycled row keeps the last row's check state, so it is always reset from the
            // model.
            viewHolder.cb.setChecked(shareInfo.isCheck);

            // Uses a click listener, not a checked-change listener, so the setChecked call above
            // does not count as a user toggle. A tap flips isCheck and adds or removes the id in
            // the same step.
            viewHolder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareInfo.isCheck = !shareInfo.isCheck;
                    if (shareInfo.isCheck) {
                        set.add(shareInfo.id);
                    } else {
                        set.remove(shareInfo.id);
                    }
                    // No redraw is needed here because the checkbox has already toggled itself on
                    // screen; only the select-all label may change.
                    updateSelectUI();
                }
            });

            int zhanWeiTu;
            // The placeholder follows cate: "web" rows get the web image and any other value gets
            // the file image.
            if("web".equals(shareInfo.cate)){
                zhanWeiTu = R.drawable.push_share_zhanwei_web;
            }else{
                zhanWeiTu = R.drawable.push_share_zhanwei_file;
            }

            if(TextUtils.isEmpty(shareInfo.pic)){
                viewHolder.bg.setImageResource(zhanWeiTu);
            }else{
                ImgLoadSingleton.getInstance(mContext).loadRemoteImage(viewHolder.bg, shareInfo.pic, shareInfo.pic, zhanWeiTu);
            }

            return view;
        }
    }

    /**
     * Caches a row's child views; here cb is a real CheckBox whose state mirrors isCheck.
     */
    public class ViewHolder {
        TextView title;
        RoundRectImageView bg;
        TextView cate;
        TextView suser;
        CheckBox cb;
    }
}
