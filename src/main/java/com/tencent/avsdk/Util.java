/*
 * Static helpers for the video screens: a connectivity check, and two dialog builders that return
 * dialogs without showing them.
 */
package com.tencent.avsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, or when it exists but is not connected
        // yet.
        return info != null && info.isConnected();
    }

    public static Dialog newErrorDialog(Context context, int titleId) {
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleId)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static ProgressDialog newProgressDialog(Context context, int titleId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(titleId);
        // The dialog is indeterminate and cannot be cancelled, so the back key does not close it;
        // the caller must dismiss it.
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
