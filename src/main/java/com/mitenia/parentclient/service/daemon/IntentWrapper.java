package com.mitenia.parentclient.service.daemon;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the helper of the keep-alive library the app used (not in any registry), written
 * from its callers: only onBackPressed is used. Back on the main screen sends the user to the home
 * screen instead of finishing the activity, so the app and its TCP service stay alive.
 */
public class IntentWrapper {

    public static void onBackPressed(Activity a) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(launcherIntent);
    }
}
