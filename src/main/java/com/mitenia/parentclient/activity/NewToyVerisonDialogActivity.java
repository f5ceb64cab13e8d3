/*
 * Shows a dialog-style screen from two strings in the launching intent. The "title" extra goes
 * into the header view, and the "desc" extra goes into a text view built in code and added to the
 * content container. The close icon only finishes the activity and sets no result.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.Utils;

public class NewToyVerisonDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_update_toy_coercive_pop);

        Intent intent = getIntent();
        String desc = intent.getStringExtra("desc");
        CharSequence title = intent.getCharSequenceExtra("title");
        ImageView close = (ImageView) findViewById(R.id.close);
        TextView content_title = (TextView) findViewById(R.id.content_title);
        LinearLayout version_update_content = (LinearLayout)findViewById(R.id.version_update_content);

        // The description view is created here rather than in the layout. It is styled grey at 13
        // sp, with extra line spacing from Utils.dip2px(2) and a 1.5 multiplier.
        TextView item_desc = new TextView(getApplicationContext());
        item_desc.setText(desc);
        item_desc.setTextColor(Color.parseColor("#737171"));
        item_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        item_desc.setLineSpacing(Utils.dip2px(getApplicationContext(), 2),1.5f);
        version_update_content.addView(item_desc);

        content_title.setText(title);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
