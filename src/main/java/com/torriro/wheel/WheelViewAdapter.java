package com.torriro.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface.
 */
public interface WheelViewAdapter {
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays an item with empty data.
     * @param view the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to or null.
     * @return the item view
     */
    public View getEmptyItem(View view, ViewGroup parent);
    
    /**
     * Get a View that displays the data with specified index.
     * @param index the item index
     * @param cachedView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to or null.
     * @return the item view
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Registers an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer object
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregisters an observer that is called when changes happen to the data used by this adapter.
     *  @param observer the observer object
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
