/*
 * Supplies a wheel with views for a run of consecutive integers, item index i standing for
 * minValue + i. getItem and getEmptyItem reuse the view passed in when there is one and otherwise
 * build one through createView. Either way getTextView then finds the TextView to fill. setRange
 * swaps the bounds and calls onChanged on every registered observer, which is how a wheel holding
 * this adapter learns to rebuild.
 */
package com.torriro.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter of the whole numbers from minValue to maxValue, shown with a format
 * (e.g. "%02d"). Items are inflated from the item resource, the number going into the TextView of
 * the item text resource; without an item resource a plain TextView is used.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    /** Item resource meaning "a plain TextView". */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    private static final int DEFAULT_TEXT_SIZE = 17;
    private static final int DEFAULT_TEXT_COLOR = 0xFF8D8A8A;

    private final Context context;
    private final LayoutInflater inflater;
    private int minValue;
    private int maxValue;
    private final String format;

    /**
     * The default of -1 makes createView build a plain TextView. itemTextResourceId stays 0 until
     * set, and getTextView reads 0 as having no text id to look up.
     */
    private int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
    private int itemTextResourceId;

    private final List<DataSetObserver> observers = new ArrayList<>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * Changes the numbers shown; the wheels using this adapter are told to redraw.
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Iterates over a copy, so an observer that registers or unregisters during onChanged does
        // not disturb the loop.
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * The text shown for item index.
     */
    public CharSequence getItemText(int index) {
        // Indexes outside 0..count-1 give null. For example, with min 1, max 12 and "%02d", index
        // 0 gives "01" and index 12 gives null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Math.max turns an inverted range into an empty one. For example, min 5 and max 3 give 3
        // - 5 + 1 = -1, which becomes 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes yield no view; the wheel skips null views rather than adding them.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view is filled in place; only a missing one is created.
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            // An empty slot keeps the same view and height as a real item, just with blank text.
            textView.setText("");
        }
        return convertView;
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(DEFAULT_TEXT_SIZE);
            view.setTextColor(DEFAULT_TEXT_COLOR);
            view.setLines(1);
            return view;
        }
        // attachToRoot is false, so parent only supplies layout params; the caller adds the view
        // itself.
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        // This checks the view itself first in plain-TextView mode. Otherwise it looks up
        // itemTextResourceId when one is set, then falls back to the view itself if it is a
        // TextView. A null result leaves the view's text untouched.
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        }
        View text = itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : null;
        if (text instanceof TextView) {
            return (TextView) text;
        }
        return view instanceof TextView ? (TextView) view : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
