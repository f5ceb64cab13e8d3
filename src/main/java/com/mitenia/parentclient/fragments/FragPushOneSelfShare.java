/*
 * Shows a paged list of shares fetched over the app's TCP service under the tag
 * "FragPushOneselfShare", and lets the user push one row at a time to the current toy. Page
 * requests go out from onStart when the list is empty, from setUserVisibleHint once the views
 * exist, and when a scroll stops on the last row. Replies come back on the main thread as
 * ParentGetShareEvent: page 1 resets the list, and later pages append and are deduplicated. The
 * fragment and ShareAdapter share one list, so each change to it is followed by
 * notifyDataSetChanged. A row's push button sends that row's fields, plus image bytes when it has
 * a picture, and ParentSetShareEvent reports the outcome as a toast.
 */
package com.mitenia.parentclient.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragPushOneSelfShare extends SubscriberFragment {

    private ListView listView;
    private ShareAdapter mAdapter;
    /**
     * The same list object is handed to ShareAdapter, so the adapter always reads these rows and
     * needs notifyDataSetChanged after each change.
     */
    private List<ShareInfo> date = new ArrayList<>();
    /**
     * Holds the page number from the last reply, not from the last request; it is bumped by one
     * just before asking for the next page.
     */
    private int currentPage;
    /**
     * Set when a reply brings an empty data array; it blocks further scroll requests until a
     * page-1 reply sets it back to false.
     */
    private boolean isLastPage = false;
    private ImageView mEmpty;
    /**
     * setUserVisibleHint can run before onCreateView, when the views are still null, so it checks
     * this flag before touching them.
     */
    private boolean isVisibility; //用来判断界面是否初始化完成
    private LinearLayout loading;
    private LinearLayout noNet;
    private AnimationDrawable animationDrawableLoading;

    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();

        View view = inflater.inflate(R.layout.push_share_oneself_fragment, null);
        listView = (ListView) view.findViewById(R.id.push_share_listview);

        loading = (LinearLayout) view.findViewById(R.id.loading);
        ImageView ivLoadingBg = (ImageView) view.findViewById(R.id.loading_bg);
        // The cast needs the loading image's background to be an AnimationDrawable, otherwise it
        // throws ClassCastException.
        animationDrawableLoading = (AnimationDrawable) ivLoadingBg.getBackground();
        noNet = (LinearLayout) view.findViewById(R.id.no_net_bg);
        mEmpty = (ImageView) view.findViewById(R.id.empty);

        mAdapter = new ShareAdapter(date, context);
        listView.setAdapter(mAdapter);

        isVisibility = true;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null, so the row is read straight from date by its list
                // position.
                ShareInfo shareInfo = date.get(position);
                Intent intent = new Intent(getActivity(), FragPushWebViewActivity.class);
                intent.putExtra("url", shareInfo.url);
                startActivity(intent);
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
                            // Example: after the page-2 reply currentPage is 2, so this asks for
                            // page 3, and the reply then overwrites currentPage with the page it
                            // reports.
                            currentPage++;
                            // Asks for 10 rows per page; the tag is how the reply finds its way
                            // back to this fragment's handler.
                            MyApp.getTcpService().getPushMsg("", currentPage, 10, MyApp.s_pid, "FragPushOneselfShare");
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
        // Each time the tab becomes visible, the list scrolls to the top and page 1 is fetched
        // again; its reply clears the old rows, so the list is replaced rather than doubled.
        if(isVisibleToUser && isVisibility){
            listView.setSelection(0);
            noNet.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            animationDrawableLoading.start();
            MyApp.getTcpService().getPushMsg("",1,10,MyApp.s_pid, "FragPushOneselfShare");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when nothing is loaded yet; otherwise the rows already held are shown again
        // over the no-network view.
        if(date.isEmpty()){
            loading.setVisibility(View.VISIBLE);
            animationDrawableLoading.start();
            MyApp.getTcpService().getPushMsg("",1,10,MyApp.s_pid, "FragPushOneselfShare");
        }else{
            noNet.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(ParentGetShareEvent event) {
        // Other screens use the same event type, so only replies carrying this fragment's tag are
        // handled.
        if (!event.mTag.equals("FragPushOneselfShare")) {
            return;
        }

        Gson gson = new Gson();
        try {
            // The reply text must be a JSON object with "page" and "data"; a missing "page" reads
            // as 0, so that reply neither resets the list nor shows the empty image.
            JSONObject object = new JSONObject(event.mDesc);
            int page = object.optInt("page");
            JSONArray dataObj = object.optJSONArray("data");
            currentPage = page;

            // Clearing on page 1 is what makes a refresh replace the list, and it also hides the
            // loading and no-network views.
            if(currentPage==1){
                date.clear();
                mAdapter.notifyDataSetChanged();
                isLastPage = false;
                loading.setVisibility(View.GONE);
                noNet.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                animationDrawableLoading.stop();
            }

            // The empty image appears only when the first page has no rows; an empty later page
            // just marks the end.
            if(page==1 && dataObj.length()==0){
                mEmpty.setVisibility(View.VISIBLE);
            }else{
                mEmpty.setVisibility(View.GONE);
            }

            if(dataObj.length() == 0){
                isLastPage = true;
            }else{
                // Gson turns each element of the data array into a ShareInfo.
                List<ShareInfo> share = gson.fromJson(dataObj.toString(), new TypeToken<List<ShareInfo>>(){}.getType());

                date.addAll(share);

                //利用LinkedHashSet去除date中重复的数据，保留原有顺序 start
                Set mSet = new LinkedHashSet(date);
                // Which rows count as duplicates depends on ShareInfo's equals and hashCode.
                ArrayList mList = new ArrayList(mSet);
                date.clear();
                date.addAll(mList);
                //利用LinkedHashSet去除date中重复的数据，保留原有顺序 end

                mAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // Bad JSON is only logged, so the list and the loading view keep their current state.
            e.printStackTrace();
        }

    }

    public void onEventMainThread(ParentSetShareEvent event) {
        if (!event.mTag.equals("FragPushOneselfShare")) {
            return;
        }


        if(event.mEid == 0){
            //推送成功
            Utils.showToast(getActivity(), "推送成功");
        }else{
            //提示推送异常错误
            Utils.showToast(getActivity(), event.mEmsg);
        }

        // Redraws the rows after the push; cate may have been set to "web" during binding.
        mAdapter.notifyDataSetChanged();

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
     * Binds each ShareInfo to a row with a title, type, push time, picture and push button.
     */
    public class ShareAdapter extends BaseAdapter {
        private Context mContext;
        private List<ShareInfo> data;
        /**
         * Holds the bitmap taken from a row's image by bitmapToBytes.
         */
        private Bitmap mBitmap;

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
                view = LayoutInflater.from(mContext).inflate(R.layout.push_share_oneself_item, null);
                viewHolder.title = (TextView) view.findViewById(R.id.share_item_name);
                viewHolder.cate = (TextView) view.findViewById(R.id.share_cate);
                viewHolder.suser = (TextView) view.findViewById(R.id.share_user);
                viewHolder.cb = (TextView) view.findViewById(R.id.share_cb);
                viewHolder.bg = (RoundRectImageView) view.findViewById(R.id.share_file_bg);
                view.setTag(viewHolder);
            }else{
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bg.setBorderRadius(10);

            final ShareInfo shareInfo = data.get(position);
            viewHolder.title.setText(shareInfo.title);

            // An empty cate is written back into the shared ShareInfo as "web", so the label, the
            // placeholder and any later push all treat it as a web page.
            if(TextUtils.isEmpty(shareInfo.cate)){
                shareInfo.cate = "web";
            }
            viewHolder.cate.setText("类型:" + ("web".equals(shareInfo.cate) ? "网页" : "文件"));
            // cdt is treated as seconds; the long literal 1000l makes the product a long, so a
            // value such as 1500000000 becomes 1500000000000 ms without int overflow.
            viewHolder.suser.setText("推送时间:" + Utils.simpleDateStringFromLong(shareInfo.cdt * 1000l));

            // The anonymous listener below needs a final reference; it is set again on every bind,
            // so the holder and shareInfo it uses always belong to the same row.
            final ViewHolder finalViewHolder = viewHolder;
            // Pushing checks three things in order: network, toy online, then permission. A failed
            // check shows a toast and sends nothing.
            viewHolder.cb.setOnClickListener(new View.OnClickListener() {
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

                    if (!TempCache.s_play) {
                        Utils.showToast(getActivity(), getResources().getString(R.string.you_are_not_permissions));
                        return;
                    }

                    byte[] bytes = null;
                    // The bytes are taken from what the row's image view is drawing at the moment
                    // of the click, so the picture is only read from the screen, not fetched
                    // again.
                    if (!TextUtils.isEmpty(shareInfo.pic)) {
                        bytes = bitmapToBytes(finalViewHolder);
                    }

                    // Sends the row's cate, title, url, share and optional image bytes; the result
                    // comes back as a ParentSetShareEvent with this fragment's tag.
                    MyApp.getTcpService().setPushMsg(getContext(), Pref.getCurrentToyidWithPid(MyApp.s_pid), shareInfo.cate, shareInfo.title,
                            shareInfo.url, shareInfo.share, bytes, "FragPushOneselfShare");

                }
            });

            // The placeholder follows cate: "web" rows get the web image and any other value gets
            // the file image.
            int zhanWeiTu;
            if("web".equals(shareInfo.cate)){
                zhanWeiTu = R.drawable.push_share_zhanwei_web;
            }else{
                zhanWeiTu = R.drawable.push_share_zhanwei_file;
            }

            if(TextUtils.isEmpty(shareInfo.pic)){
                viewHolder.bg.setImageResource(zhanWeiTu);
            }else{
                // Rows with a picture load it from pic, passed twice, and show the placeholder
                // until it arrives.
                ImgLoadSingleton.getInstance(mContext).loadRemoteImage(viewHolder.bg, shareInfo.pic, shareInfo.pic, zhanWeiTu);
            }

            return view;
        }
        /**
         * Turns the row's image view into PNG bytes by turning on its drawing cache, compressing
         * the cached bitmap and turning the cache off again. PNG is lossless, so the quality value
         * 100 makes no difference.
         */
        private byte[] bitmapToBytes(ViewHolder finalViewHolder) {
            finalViewHolder.bg.setDrawingCacheEnabled(true);
            mBitmap = finalViewHolder.bg.getDrawingCache();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            mBitmap.recycle();
            byte[] bitmaps = baos.toByteArray();
            finalViewHolder.bg.setDrawingCacheEnabled(false);
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmaps;
        }
    }

    /**
     * Caches a row's child views; here the push control cb is a plain TextView.
     */
    public class ViewHolder {
        TextView title;
        RoundRectImageView bg;
        TextView cate;
        TextView suser;
        TextView cb;
    }
}
