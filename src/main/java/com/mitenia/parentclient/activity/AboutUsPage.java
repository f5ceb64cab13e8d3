/*
 * Shows the about screen, with a fixed title and the installed version name taken from the package
 * manager. Two hidden tap counters are attached to the version views. More than 20 taps on the
 * version-code text sets the global debug flag in Constants. More than 20 taps on the other
 * version view opens AntiActivity.
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.Constants;

public class AboutUsPage extends SubscriberActivity {

    private static final String TAG = "AboutUsPage";

    /**
     * Counts taps on the version-code text and is never reset, so every tap after the 20th sets
     * the flag again.
     */
    public int mDebugModeCount;
    /**
     * Counts taps on the aboutus_version view; from the 21st tap on, every tap starts another
     * AntiActivity.
     */
    public int mAnti;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.about_us_page);


        ((TextView) findViewById(R.id.aboutus_versioncode))
                .setText("当前版本：" + getVersion());

        ((TextView) findViewById(R.id.aboutus_versioncode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++mDebugModeCount;
                if (mDebugModeCount > 20) {
                    Constants.IS_DEBUG_MODE = true;
                }
            }
        });

        findViewById(R.id.aboutus_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++mAnti;
                if (mAnti > 20) {
                    Intent i = new Intent(AboutUsPage.this, AntiActivity.class);
                    startActivity(i);
                }
            }
        });

        setSimpleTitle("关于我们");
    }

    public void setSimpleTitle(String title) {
        ((TextView) findViewById(R.id.simple_title_text)).setText(title);
    }

    /**
     * Looks up this app's own package. If the lookup fails, the empty string set at the start is
     * returned and the label shows only its prefix.
     */
    public String getVersion() {
        String versionName = "";
        try {
            String pkname = this.getPackageName();
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(pkname, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
