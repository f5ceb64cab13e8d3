/*
 * Lists a toy's recent actions in a grid for the category and type passed in the starting intent,
 * and sets the title from them. Data comes first from a per-toy cache file of recent actions in
 * the cache directory. For "chat" it is read only from that file's "chat" object. Other categories
 * fall back to one server request of 10 items by type when the file is absent. Tapping a video
 * item opens its url in an external viewer, except when the type is "动画片".
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.RecentActionAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentActionPage extends SubscriberActivity {
    private static final String TAG = "RecentActionPage";
    /**
     * Category key from the intent; "video", "lesson" and "chat" each get their own title, and
     * "chat" also changes where the data is read from.
     */
    String cate;
    String type;

    private GridView mListView = null;
    private RecentActionAdapter adapter = null;
    private List<RecentAction> mRecentList = new ArrayList<RecentAction>();
            
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_action_page);
        mListView = (GridView) findViewById(R.id.recent_action_list);
        adapter = new RecentActionAdapter(this, mRecentList, 1);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                RecentAction recent = mRecentList.get(position);
                // Only video entries launch a viewer, and items of type "动画片" are excluded even
                // when they are videos.
                if("video".equals(recent.category)&&!"动画片".equals(type)){
                    Uri uri = Uri.parse(recent.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The data is given the fixed MIME type "video/3gp" whatever the url points
                    // to.
                    intent.setDataAndType(uri, "video/3gp");
                    startActivity(intent);
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
        	cate = bundle.getString("cate");
        	type = bundle.getString("type");
        	if (cate.equals("video")) {
        		setSimpleTitle("最近看过的"+type);
            }
            else if (cate.equals("lesson")) {
            	setSimpleTitle("最近学习的"+type);
            }else if(cate.equals("chat")){
            	setSimpleTitle("最近的聊天-"+type);
            }
        }
        
        requestRecentActions();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    public void setSimpleTitle(String title)
    {
        TextView titleTextView = (TextView) findViewById(R.id.simple_title_text);
        titleTextView.setText(title);
    }
    
    public void requestRecentActions() {
    	// Chat records come only from the cache file; with no file the grid stays empty and no
    	// request is made.
    	if ("chat".equals(cate)) {
    		 Object obj = Utils.readObjectFromFile(getApplicationContext().getCacheDir()+File.separator+Pref.getCurrentToyidWithPid(this,MyApp.s_pid) + "_recent_action.obj");
    	        if (obj == null) {
    	        	return;
    	        }else {
    	        	try {
    	        	    mRecentList.clear();
    	        		JSONObject jsonObject = new JSONObject((String)obj);
    	        	    // Chat entries are parsed from the nested "chat" object with the
    	        	    // TCP-format parser, not from the top level.
    	        	    jsonObject = jsonObject.optJSONObject("chat");
    	        	    mRecentList.addAll(RecentAction.parseJsonStrFromTcpForType(jsonObject,cate,type));
    	        	    adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
    	        	return;
    	        }
		}
    		
        // 读取文件缓存
	        Object obj = Utils.readObjectFromFile(getApplicationContext().getCacheDir()+File.separator+Pref.getCurrentToyidWithPid(getApplicationContext(),MyApp.s_pid) + "_recent_action.obj");

	        // A cached file takes priority: when it exists, the server is not asked, even if the
	        // cache holds no entries for this type.
	        if (obj != null) {
		        try {
                    mRecentList.clear();
			        JSONObject jsonObject = new JSONObject((String)obj);
                    // Each load clears mRecentList before adding, so repeated calls replace the
                    // shown entries instead of appending to them.
                    mRecentList.addAll(RecentAction.parseJsonStrForType(jsonObject,cate,type));
                    adapter.notifyDataSetChanged();
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        return;
	        }
        MyApp myApp = (MyApp) getApplication();
        String url = "http://robot.service.example:8031/action" +
                "?tid=" + Pref.getCurrentToyidWithPid(this,MyApp.s_pid) +
                "&size=10" +
                "&class=" + URLEncoder.encode(type);
        // Only a success listener is passed, so on a failed request the grid keeps whatever it had
        // before.
        myApp.httpGetJSON(url,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRecentList.clear();
                mRecentList.addAll(RecentAction.parseJsonStrForType(response,cate,type));
                adapter.notifyDataSetChanged();
            }
        });
    }
}
