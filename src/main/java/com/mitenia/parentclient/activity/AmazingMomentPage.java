/*
 * Places a SubFragInterAmazingMoment fragment in the amazing_moment container and sets a fixed
 * page title.
 */
package com.mitenia.parentclient.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.fragments.SubFragInterAmazingMoment;

public class AmazingMomentPage extends SubscriberActivity {
    private SubFragInterAmazingMoment momentFram;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amazing_moment_activity);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // On a new instance this field is still null, so each onCreate makes a new fragment.
        // replace then swaps out any fragment the framework restored into the same container.
        if (momentFram == null) {
            momentFram = new SubFragInterAmazingMoment();
        }
        fragmentTransaction.replace(R.id.amazing_moment, momentFram);
        fragmentTransaction.commit();
        ((TextView)findViewById(R.id.chat_toy_name)).setText("精彩瞬间");
    }
}
