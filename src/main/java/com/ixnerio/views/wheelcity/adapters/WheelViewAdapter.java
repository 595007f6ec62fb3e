package com.ixnerio.views.wheelcity.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Register an observer that is called when changes happen to the data used
	 * by adapter 
	 * @param observer the observer to register
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that is called when changes happen to the data
	 * used by adapter 
	 * @param observer the observer to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Get the view by its position in the adapter. 
	 * @param index The position of the view to return 
	 * @param convertView the old view to reuse if possible
	 * @param parent The parent to which the resulting view will be attached to the view
	 * @return the view
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns an empty item view.
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Gets total number of items in the adapter.
	 * @return the count of wheel items
	 */
	int getItemsCount();
}
