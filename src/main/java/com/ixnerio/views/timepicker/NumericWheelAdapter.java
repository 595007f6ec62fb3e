package com.ixnerio.views.timepicker;

import java.util.Vector;

/**
 * Numeric Wheel adapter. 数字轮子类/指定范围的适配器/
 */
public class NumericWheelAdapter implements WheelAdapter {
	 
	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values 
	private int minValue;
	private int maxValue;

	// format
	private String format;
	// wheel year
	private Vector<Integer> mYearList = null;

	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * Constructor with the list of years shown by the wheel
	 * 
	 * @param list
	 */
	public NumericWheelAdapter(Vector<Integer> list) {
		mYearList = list;
	}

	@Override
	public Object getItem(int index) {
		// Items come from mYearList when set, otherwise from the range minValue..maxValue.
		// An index outside the items returns the Integer 0, not a String.
		if (index >= 0 && index < getItemsCount()) {
			int value = mYearList != null ? mYearList.get(index) : minValue + index;
			// With a format such as "%02d", the value 7 becomes "07"; with no format, 7 becomes
			// "7".
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return 0;
	}

	@Override
	public int getItemsCount() {
		// Only the list constructor sets mYearList; the range constructors count minValue..maxValue.
		return mYearList != null ? mYearList.size() : maxValue - minValue + 1;
	}

	@Override
	public int indexOf(Object o) {
		// Parses the item's text as an int, so "2015" gives 2015. Text that isn't an integer
		// throws NumberFormatException.
		return Integer.parseInt(o.toString());
	}
}
