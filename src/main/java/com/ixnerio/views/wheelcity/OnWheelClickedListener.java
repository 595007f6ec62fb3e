package com.ixnerio.views.wheelcity;

/**
 * Wheel item click interface
 * <p>
 * The onItemClicked call back is invoked when wheel item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when an item in the wheel view is clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
