package com.mitenia.parentclient.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Confirmation dialog built from the given layout; the caller wires its buttons in ViewClick.setclick,
 * which gets the inflated view.
 */
public class AffirmDialog extends DialogFragment {

    private static final String KEY_LAYOUT = "layout";

    private ViewClick mListener;

    public AffirmDialog() {
    }

    public AffirmDialog(int layoutId) {
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layoutId);
        setArguments(args);
    }

    public void setListener(ViewClick listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(getArguments().getInt(KEY_LAYOUT), container, false);
        if (mListener != null) {
            mListener.setclick(view);
        }
        return view;
    }
}
