/*
 * Dialog with two number wheels, built through its Builder. The constructor places the base and
 * step pickers side by side with equal widths, fills the base wheel from baseData, and fills the
 * step wheel from the listener's list for the selected base. Turning the base wheel reloads the
 * steps and selects the first one. OK reports both wheel values, which are indexes because each
 * range starts at 0. Any dismissal, including after OK or Cancel, calls onDismissed.
 */
package com.mitenia.parentclient.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with two wheels: a base list (e.g. grades) and a step list that depends on the chosen base
 * (asked from OnStepDataRequestedListener). OK reports both indexes to OnStepPickListener.
 */
public class TwoStepPickerDialog {

    private final AlertDialog mDialog;
    private final NumberPicker mBasePicker;
    private final NumberPicker mStepPicker;
    /**
     * Kept so that the click and dismiss handlers read the builder's listener and baseData at the
     * time they run.
     */
    private final Builder mBuilder;

    private TwoStepPickerDialog(final Builder b) {
        mBuilder = b;
        Context context = b.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);

        mBasePicker = new NumberPicker(context);
        // Blocking focus keeps the picker's text field from being edited, so values change only by
        // scrolling.
        mBasePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mStepPicker = new NumberPicker(context);
        mStepPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 gives each picker half of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        if (b.baseOnLeft) {
            root.addView(mBasePicker, lp);
            // The second picker gets its own copy of the same parameters.
            root.addView(mStepPicker, new LinearLayout.LayoutParams(lp));
        } else {
            root.addView(mStepPicker, lp);
            root.addView(mBasePicker, new LinearLayout.LayoutParams(lp));
        }

        setValues(mBasePicker, b.baseData, b.initialBase);
        // Steps are loaded for the base value after setValues has clamped it, with the caller's
        // initial step index.
        loadSteps(mBasePicker.getValue(), b.initialStep);
        mBasePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each time the base changes, the step wheel is refilled and reset to its first
                // entry.
                loadSteps(newVal, 0);
            }
        });

        AlertDialog.Builder ab = new AlertDialog.Builder(context).setView(root);
        ab.setPositiveButton(b.okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With empty baseData, both wheels show one blank label, so no pick is reported.
                if (mBuilder.listener != null && !mBuilder.baseData.isEmpty()) {
                    mBuilder.listener.onStepPicked(mBasePicker.getValue(), mStepPicker.getValue());
                }
            }
        });
        ab.setNegativeButton(b.cancelText, null);
        mDialog = ab.create();
        // Fires on cancel and back as well as after OK.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBuilder.listener != null) {
                    mBuilder.listener.onDismissed();
                }
            }
        });
    }

    private void loadSteps(int baseIndex, int selected) {
        List<String> steps = null;
        // With empty baseData the base value 0 is not below the size 0, so the listener is not
        // asked.
        if (mBuilder.stepDataListener != null && baseIndex < mBuilder.baseData.size()) {
            steps = mBuilder.stepDataListener.onStepDataRequest(baseIndex);
        }
        // A null or missing list becomes an empty one, and setValues turns that into a single
        // blank label.
        setValues(mStepPicker, steps != null ? steps : new ArrayList<String>(), selected);
    }

    private static void setValues(NumberPicker picker, List<String> data, int selected) {
        // NumberPicker needs at least one label, so an empty list becomes one blank entry with max
        // 0.
        String[] values = data.isEmpty() ? new String[]{""} : data.toArray(new String[0]);
        // Shrink the range before swapping the labels, so the old maximum never exceeds the new array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // The wheel stops at its ends instead of wrapping around.
        picker.setWrapSelectorWheel(false);
        // The selection is clamped into range; e.g. 7 with five labels selects 4, and -1 selects
        // 0.
        picker.setValue(Math.max(0, Math.min(selected, values.length - 1)));
    }

    public void show() {
        mDialog.show();
    }

    public static class Builder {
        private final Context context;
        private List<String> baseData = new ArrayList<>();
        private boolean baseOnLeft = true;
        /**
         * Default button labels, used unless replaced by withOkButton or withCancelButton.
         */
        private String okText = "OK";
        private String cancelText = "Cancel";
        /**
         * Both initial indexes default to 0, and setValues clamps whatever is given.
         */
        private int initialBase;
        private int initialStep;
        private OnStepPickListener listener;
        private OnStepDataRequestedListener stepDataListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withBaseData(List<String> baseData) {
            this.baseData = baseData;
            return this;
        }

        public Builder withBaseOnLeft(boolean baseOnLeft) {
            this.baseOnLeft = baseOnLeft;
            return this;
        }

        public Builder withOkButton(String text) {
            this.okText = text;
            return this;
        }

        public Builder withCancelButton(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder withInitialBaseSelected(int index) {
            this.initialBase = index;
            return this;
        }

        public Builder withInitialStepSelected(int index) {
            this.initialStep = index;
            return this;
        }

        public Builder withDialogListener(OnStepPickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withOnStepDataRequested(OnStepDataRequestedListener listener) {
            this.stepDataListener = listener;
            return this;
        }

        public TwoStepPickerDialog build() {
            return new TwoStepPickerDialog(this);
        }
    }
}
