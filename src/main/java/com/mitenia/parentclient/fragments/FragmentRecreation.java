/*
 * Shows the entertainment screen: a grid of six category icons that open the category or favorites
 * activity, and a two-row list whose rows open the rank and chosen activities. On start, while no
 * rank items are held, it asks the TCP service for the top-ranked media. The rank reply fills key
 * 1 of a shared map and then sends the recommend request, whose reply fills key 2 and refreshes
 * the list adapter. The list adapter is given the same map when the view is created, so both
 * replies change what the list displays.
 */
package com.mitenia.parentclient.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.DemandChosenActivity;
import com.mitenia.parentclient.activity.DemandRankActivity;
import com.mitenia.parentclient.activity.FavoritesActivity;
import com.mitenia.parentclient.activity.RecreationCategoryActivity;
import com.mitenia.parentclient.adapter.RecreationGridViewAdapter;
import com.mitenia.parentclient.adapter.RecreationListviewAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.widget.ScrollGridView;
import com.mitenia.parentclient.widget.ScrollListView;
import com.mitenia.tcp.ParentGetRecommendMediaEvent;
import com.mitenia.tcp.ParentGetTopRankMediaEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName   :  FragmentRecreation 儿童娱乐
 */

public class FragmentRecreation extends SubscriberFragment {

    /**
     * Grid icons in grid order; the last one, at position 5, is the one the grid listener sends to
     * favorites.
     */
    private int[] recreIconId = {R.drawable.recreation_children_song, R.drawable.recreation_story, R.drawable.recreation_music,
            R.drawable.recreation_guoxue, R.drawable.recreation_knowledge, R.drawable.recreation_collect};

    /**
     * Row icons in list order: row 0 is rank and row 1 is chosen, matching the list click
     * positions.
     */
    private int[] listIconId = {R.drawable.recreation_paihang, R.drawable.recreation_jingxuan};

    private int[] rightTopIconID = {R.drawable.recreation_paihang_icon, R.drawable.recreation_jingxuan_icon};

    private ScrollGridView mRecreGridView;
    private ScrollListView mRecreListView;
    private RecreationGridViewAdapter recreAdapter;
    private RecreationListviewAdapter recreListAdapter;
    private Context ctx;

    // 发送服务器端获取精选和推荐的listype
    private List<DemandMedia> rankList = new ArrayList<>();
    private List<DemandMedia> choseList = new ArrayList<>();
    /**
     * Key 1 holds rankList and key 2 holds choseList; the same map object is handed to the list
     * adapter.
     */
    private Map<Integer, List<DemandMedia>> map = new TreeMap<>();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ctx = getActivity();
        // Inflated without a parent; the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.recreation_fragment,null);

        TextView titleTitle = (TextView) view.findViewById(R.id.chat_toy_name );
        titleTitle.setText("娱乐");

        //定义gridview及adapter 和对应的监听事件
        mRecreGridView = (ScrollGridView) view.findViewById(R.id.recreation_gridview);

        recreAdapter = new RecreationGridViewAdapter( getActivity(), recreIconId);
        mRecreGridView.setAdapter(recreAdapter);

        //定义listview及adapter 和对应的监听事件
        mRecreListView = (ScrollListView) view.findViewById(R.id.recreation_listview);
        // The adapter gets the map itself, so later puts from the event handlers reach it without
        // making a new adapter.
        recreListAdapter = new RecreationListviewAdapter(ctx, listIconId,rightTopIconID, map);

        mRecreListView.setAdapter(recreListAdapter);
        mRecreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            switch (position) {

              case 0: // 排行版

                Intent intent = new Intent(ctx,DemandRankActivity.class);

                startActivity(intent);
              break;

              case 1: // 精选
                startActivity( new Intent( ctx, DemandChosenActivity.class ));
              break;
            }
          }
        });
        mRecreGridView.setOnItemClickListener(gridViewlis);
        return view;
    }

    @Override
    public void onStart() {
        // Rank data is requested only while rankList is empty, so after a reply with items, coming
        // back to this screen does not fetch again; an empty reply keeps it empty, and the request
        // repeats on the next start.
        super.onStart();

        // 只有第一登录获取数据
        if( rankList.isEmpty()){
            // 发送查看排行
            MyApp.getTcpService().getTopRankMedia(1,3, MyApp.s_pid,1);
        }

    }

    public AdapterView.OnItemClickListener gridViewlis = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 5 opens favorites and every other position opens the category activity;
            // both get the position as the "position" extra.
            if(position == 5){
                startActivity(new Intent(ctx, FavoritesActivity.class).putExtra("position", position));

            }else{
                startActivity(new Intent(ctx, RecreationCategoryActivity.class).putExtra("position", position));
            }
        }
    };

    /**
     * rank排行榜的信息返回 更新界面
     * @param event
     */
    public void onEventMainThread(ParentGetTopRankMediaEvent event)
    {
       //解析返回的Json
       JSONObject result = null;
       JSONArray data = null;

       try {

         // A parse failure leaves result or data null, so the block below is skipped and no
         // recommend request is sent.
         result = new JSONObject(event.mDesc);
         data = result.getJSONArray("data");   //data封装一个数组

     } catch (JSONException e) {
       e.printStackTrace();
     }
        if(result!=null&&data!=null ) {
            rankList.clear();

            Gson gson = new Gson();
            List<DemandMedia> demandMedias = gson.fromJson(data.toString(),
                    new TypeToken<List<DemandMedia>>(){}.getType());

            // Keeps at most the first three items; for example, a reply of 10 keeps items 0 to 2,
            // and a reply of 2 keeps both.
            for( int i = 0; i < Math.min(3, demandMedias.size()); i++) {
                rankList.add(demandMedias.get(i));
            }
            map.put(1,rankList);

            // The recommend request is sent only after a rank reply parses; this handler does not
            // refresh the adapter itself, and the refresh comes with the recommend reply.
            MyApp.getTcpService().getRecommendMedia(1, "全部", MyApp.s_pid, "全部");

        }
    }

    public void onEventMainThread(ParentGetRecommendMediaEvent event)
    {
        JSONArray data = null;

        try {

            data = new JSONObject(event.mDesc).getJSONArray("data");   //data封装一个数组

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a parse failure, choseList, the map and the adapter are all left unchanged.
        if (data == null) {
            return;
        }

        Gson gson = new Gson();
        List<DemandMedia> demandMedias = gson.fromJson(data.toString(),
                new TypeToken<List<DemandMedia>>(){}.getType());
        // choseList is cleared first, so every repeated reply replaces the previous items.
        choseList.clear();
        for( int i = 0; i < Math.min(3, demandMedias.size()); i++) {
            choseList.add(demandMedias.get(i));
        }
        map.put(2,choseList);

        // Refreshes the list for both rows, since the rank row was filled without a refresh of its
        // own.
        recreListAdapter.notifyDataSetChanged();
    }

}
