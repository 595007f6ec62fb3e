/*
 * A bottom PopupWindow with year, month and day WheelViews inflated from R.layout.pw_time.
 * showAtLocation with the date parts sets the year range and the wheel positions, then shows the
 * popup. Turning the year or month wheel rebuilds the day wheel for that month's length. Submit
 * turns the three wheel positions into a Date for the listener, and either button dismisses. Wheel
 * positions are 0-based: the year index plus 2000, the month index as Calendar's month, and the
 * day index plus one.
 */
package com.ixnerio.views.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixnerio.R;
import com.ixnerio.views.pickerview.lib.OnWheelChangedListener;
import com.ixnerio.views.pickerview.lib.WheelAdapter;
import com.ixnerio.views.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom popup with year, month and day wheels. Submit reports the chosen date to the
 * OnTimeSelectListener; both buttons close the popup. Only the year-month-day form exists.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {
	public enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	/**
	 * The year at wheel index 0; every year conversion adds or subtracts it.
	 */
	private static final int START_YEAR = 2000;

	private WheelView wvYear, wvMonth, wvDay;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
		view.findViewById(R.id.btnSubmit).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		// Index i shows month i + 1, so the index equals Calendar's 0-based month.
		wvMonth.setAdapter(new NumberAdapter(1, 12));
		// the number of days follows the chosen year and month
		OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The same listener on both wheels, so any change to year or month recomputes the days.
		wvYear.addChangingListener(daysUpdater);
		wvMonth.addChangingListener(daysUpdater);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the two flags below, this background lets a touch outside close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.timepopwindow_anim_style);
	}

	/**
	 * Shows the wheels at 20yy-month-day (yy two digits, month 1-based). The years run from 2000
	 * to the year of date, or to 20yy if that is later.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date, int yy,
			int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = START_YEAR + yy;
		// Example: yy 5 with a date in year 2010 gives years 2000 to 2010, and the wheel sits at
		// index 5.
		wvYear.setAdapter(new NumberAdapter(START_YEAR, Math.max(year, calendar.get(Calendar.YEAR))));
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setCurrentItem(month - 1);
		// Runs after year and month are set, so the day wheel already holds that month's count
		// when the day index is set; the day index is not clamped here.
		updateDays();
		wvDay.setCurrentItem(day - 1);
		showAtLocation(parent, gravity, x, y);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
			Calendar calendar = Calendar.getInstance();
			// Clearing zeroes the time fields, so the Date falls at the start of the chosen day in
			// the default time zone.
			calendar.clear();
			// The month index goes in unchanged because both are 0-based; the day index needs +1.
			calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(),
					wvDay.getCurrentItem() + 1);
			timeSelectListener.onTimeSelect(calendar.getTime());
		}
		dismiss();
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Uses day 1 of the chosen month, so getActualMaximum gives that month's length: index 1
		// in a leap year gives 29.
		calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumberAdapter(1, days));
		// Keeps the old day if it still exists, else picks the last day: index 30 in a 29-day
		// month becomes 28, the 29th.
		wvDay.setCurrentItem(Math.min(day, days - 1));
	}

	/** The numbers min..max as text. */
	private static class NumberAdapter implements WheelAdapter {
		private int min, max;

		NumberAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			// Example: 1..12 gives 12 items, and index 0 shows "1".
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getMaximumLength() {
			// The digit count of max, e.g. 2 for 1..31.
			return String.valueOf(max).length();
		}
	}
}
