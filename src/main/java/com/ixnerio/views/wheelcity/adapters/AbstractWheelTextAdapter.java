package com.ixnerio.views.wheelcity.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose rows show the text of getItemText. A row is either the given item layout
 * (its text goes to the TextView itemTextResource, or to the root when that is 0) or, with no
 * layout, a plain centred TextView using textSize and textColor.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected static final int NO_RESOURCE = 0;

	/** Text size in sp and colour of the plain TextView rows */
	protected int textSize = 18;
	protected int textColor = 0xFF585858;

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, NO_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			if (itemResourceId == NO_RESOURCE) {
				TextView row = new TextView(context);
				row.setGravity(Gravity.CENTER);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				row.setTextColor(textColor);
				row.setMaxLines(1);
				int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
				row.setPadding(0, padding, 0, padding);
				convertView = row;
			} else {
				convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			}
		}
		TextView textView = (TextView) (itemTextResourceId == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResourceId));
		textView.setText(getItemText(index));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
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
