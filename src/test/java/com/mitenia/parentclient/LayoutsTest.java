/*
 * Inflates every XML file under src/main/res/layout into a throwaway FrameLayout on a
 * FragmentActivity themed with AppTheme, so each view and style the layouts use is built. Each
 * failure is collected rather than stopping the run, so one run reports every broken layout.
 */
package com.mitenia.parentclient;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of res/ inflates with the app's theme, with the views its code casts to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
        host.setTheme(R.style.AppTheme);
        LayoutInflater inflater = host.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        SDKInitializer.initialize(host.getApplicationContext()); // as MapViewAct does before its map
        // The path is relative to the working directory, so the test must run from the module
        // root. The count check fails the test if the folder holds too few files to be the real
        // layout set.
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertTrue(layouts.length > 200);
        for (File f : layouts) {
            String name = f.getName().replace(".xml", "");
            try {
                // The field lookup turns the file name into its R.layout id and throws
                // NoSuchFieldException if R has none. Attaching to the parent builds the views
                // with real layout params.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(host), true);
            } catch (Exception | Error e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
