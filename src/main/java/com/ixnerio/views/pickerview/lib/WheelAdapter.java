package com.ixnerio.views.pickerview.lib;

/**
 * Wheel adapter.
 * 滚轮适配器
 */
public interface WheelAdapter {
	
	/**
	 * 得到适配器的Item的数量
	 * @return the items count
	 */
	int getItemsCount();
	
	/**
	 * 得到Item
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * 如果没有被使用返回-1
	 * @return the maximum length of item text
	 */
	int getMaximumLength();
}
