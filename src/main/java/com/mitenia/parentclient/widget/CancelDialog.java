package com.mitenia.parentclient.widget;

/**
 * Dialog built from the given layout (rename prompt, cancel prompt); works as AffirmDialog: the
 * caller wires its views in ViewClick.setclick.
 */
public class CancelDialog extends AffirmDialog {

    public CancelDialog() {
    }

    public CancelDialog(int layoutId) {
        super(layoutId);
    }
}
