/*
 * Binds one WheelView, found as R.id.year in the given view, to a NumericWheelAdapter and reads
 * its current item back as text. The wheel is looked up only in setPicker, so setCyclic and
 * getYear need setPicker to have run first, while setItemPos skips the call until then.
 */
package com.ixnerio.views.timepicker;

import android.content.Context;
import android.view.View;

import com.ixnerio.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@SuppressWarnings({ "unused", "unchecked" })
public class WheelTime {
	private View view;
	private WheelView wv_year;
	public static final int DEFULT_START_YEAR = 2000;

	// 结束年份
	public static final int DEFULT_END_YEAR = 2016;


	private int startYear = DEFULT_START_YEAR;

	private int endYear = DEFULT_END_YEAR;

	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public WheelTime(View view) {
		super();
		this.view = view;
		setView(view);
	}

	// mYear is a position passed to setCurrentItem, not a year value; with a null adapter the
	// wheel is still looked up but left unconfigured.
	public void setPicker(NumericWheelAdapter adapter,int mYear) {
		final View timepickerview = view;
		final Context context = timepickerview.getContext();
		wv_year = (WheelView) view.findViewById(R.id.year);

		if (adapter != null) {
			WheelView mWheelYear = wv_year;
			mWheelYear.setAdapter(adapter);
			mWheelYear.setCurrentItem(mYear);

			// The selection callback only prints the index.
			OnItemSelectedListener wheelListener_year = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					int year_num = index;
					System.out.println("year_num--->" + year_num);

				}
			};
			mWheelYear.setOnItemSelectedListener(wheelListener_year);

			int textSize = 30;
			mWheelYear.setTextSize(textSize);
		}

	}

	public void setItemPos(int pos){
		if(wv_year != null) {
            wv_year.setCurrentItem(pos);
        }
	}

	public void setCyclic(boolean cyclic) {
		wv_year.setCyclic(cyclic);
	}


	public String getYear() {
		// Returns the year that the wheel shows, as decimal text, read through the adapter.
		return String.valueOf(wv_year.getAdapter().getItem(wv_year.getCurrentItem()));
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}


}
