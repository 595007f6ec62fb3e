package com.ixnerio.views.wheelcity.adapters;

import android.content.Context;

/**
 * Text adapter over an array; each row shows the item's toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
