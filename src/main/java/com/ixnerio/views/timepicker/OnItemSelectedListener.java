package com.ixnerio.views.timepicker;

/**
 * Interface definition for a callback to be invoked when an item in the wheel
 * view is selected.
 */
public interface OnItemSelectedListener {
	/**
	 * Callback method to be invoked when the current item changed.
	 * 
	 * @param index
	 *            the index of the selected item
	 */
	void onItemSelected(int index);
}
