/*
 * Lists the parent's robots and reacts to their removal. Each onStart requests the robot list over
 * TCP, and the ParentGetToylistEvent reply refills toyList, which the adapter shares, from a JSON
 * array. On a successful ParentRemoveToyEvent the screen either picks a new current robot and
 * reloads the list or, when only one robot was listed, clears the current id, broadcasts
 * quit_activity_main and opens ToyInfoPage.
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.ToyManageAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.tcp.ParentGetToylistEvent;
import com.mitenia.tcp.ParentRemoveToyEvent;

import java.util.ArrayList;
import java.util.List;

public class ToyManagePage extends SubscriberActivity {

    private ListView mListView = null;
    private ToyManageAdapter adapter = null;
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged sees every update.
     */
    private List<ToyInfo> toyList = new ArrayList<ToyInfo>();
    private static final String TAG = "ToyManagePage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toymanage);

        this.mListView = (ListView)findViewById(R.id.toymanage_list);

        adapter = new ToyManageAdapter(this, toyList);
        mListView.setAdapter(adapter);

        setSimpleTitle("机器人列表");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Requesting in onStart reloads the list each time the screen becomes visible again.
        MyApp.getTcpService().getToylist(MyApp.s_pid);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return  super.onKeyDown(keyCode,event);
    }

    public void onEventMainThread(ParentGetToylistEvent pe){
        DLog.p(TAG, "ParentGetToylistEvent:" + pe.mEid);

        if(pe.mEid == 0){
            // On code 0, mDesc holds a JSON array of ToyInfo objects that replaces the whole list;
            // code 3 means the list is empty.
            toyList.clear();

            Gson gson = new Gson();
            List<ToyInfo> toyArrays = gson.fromJson(pe.mDesc, new TypeToken<List<ToyInfo>>(){}.getType());

            toyList.addAll(toyArrays);
            adapter.notifyDataSetChanged();
        }
        else if(pe.mEid == 3)
            Toast.makeText(this, "机器人列表空", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "获取机器人列表失败", Toast.LENGTH_SHORT).show();
    }

    public void setSimpleTitle(String simpleTitle){
        ((TextView)findViewById(R.id.simple_title_text)).setText(simpleTitle);
    }

    public void onEventMainThread(ParentRemoveToyEvent pe){

        if(pe.mEid == 0){
            Toast.makeText(getApplicationContext(), "删除机器人成功", Toast.LENGTH_SHORT).show();

            // With more than one robot listed, mTag carries the removed entry's list index as
            // decimal text. If that entry is the current robot it is dropped locally, the first
            // remaining robot becomes current and a switch_toy broadcast goes out; the list is
            // reloaded in both cases.
            if(toyList.size() > 1){
                int index = Integer.parseInt(pe.mTag);
                if(toyList.get(index).toyId.equals(Pref.getCurrentToyidWithPid(this, MyApp.s_pid))){
                    toyList.remove(index);
                    adapter.notifyDataSetChanged();

                    Pref.setCurrentToyidWithPid(this, MyApp.s_pid, toyList.get(0).toyId);

                    Intent intent = new Intent();
                    intent.setAction("switch_toy");
                    sendBroadcast(intent);
                }

                MyApp.getTcpService().getToylist(MyApp.s_pid);
            }
            else
            {
                // Only one robot was listed, so none remains current: screens listening for
                // quit_activity_main close and the user is sent to ToyInfoPage.
                Pref.setCurrentToyidWithPid(this, MyApp.s_pid, null);

                Intent intent = new Intent();
                intent.setAction("quit_activity_main");
                sendBroadcast(intent);

                Intent intentmain = new Intent(this, ToyInfoPage.class);
                startActivity(intentmain);

                finish();
            }
        }
        else
            Toast.makeText(getApplicationContext(), "删除机器人失败", Toast.LENGTH_SHORT).show();
    }
}
