/*
 * Shows the permission settings screen: a titled list whose entries come from
 * PermissionActivityPresenter once, when the activity is created. onCreate must call initView
 * before setData, because setData writes to the title view and the adapter that initView creates.
 */
package com.mitenia.parentclient.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.presenter.PermissionActivityPresenter;
import com.mitenia.parentclient.adapter.PermissionListAdapter;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.PermissionIntentInfo;

import java.util.List;

public class PermissionActivity extends SubscriberActivity{
    private static final String TAG = "PermissionActivity";
    private ListView mLvPermission;
    private TextView mSimpleTitleText;

    private PermissionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initView();
        setData();
    }

    private void initView() {
        mSimpleTitleText = (TextView) findViewById(R.id.simple_title_text);
        mLvPermission = (ListView) findViewById(R.id.lv_permission);
        adapter = new PermissionListAdapter(this);
        mLvPermission.setAdapter(adapter);
    }

    private void setData(){
        mSimpleTitleText.setText("权限设置");
        PermissionActivityPresenter presenter = new PermissionActivityPresenter(this);
        // The data is loaded only here, once per onCreate, and nothing in this activity reloads
        // it.
        List<PermissionIntentInfo> mDataList = presenter.getPressionData();
        adapter.setData(mDataList);
    }

}
