package com.torriro.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when an item is clicked
     * @param wheel the wheel view
     * @param itemIndex the index of the clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
