/*
 * Shows a one-wheel picker inside the base picker's content container, with submit and cancel
 * buttons and a title. The constructor inflates the layout, tags the two buttons and hands the
 * adapter and start position to a WheelTime, to which notifyDataSetChanged, setCyclic and
 * setItemPos forward. A click decides whether this view is its own dismiss listener, and onDismiss
 * passes the wheel's current text to the OnTimeSelectListener set by the caller.
 */
package com.ixnerio.views.timepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnerio.R;

@SuppressWarnings("all")
public class TimePickerView extends BasePickerView implements View.OnClickListener,BasePickerView.OnDismissListener{
    /**
     * Receives the wheel's current item text, as WheelTime.getYear returns it.
     */
    public interface OnTimeSelectListener{
        void onYearSelect(String yearStr);
    }

    private static final String  TAG_SUBMIT = "submit";
    private static final String  TAG_CANCEL = "cancel";

    private View btnSubmit,btnCancel;
    private TextView tvTitle;
    private OnTimeSelectListener timeSelectListener;
    WheelTime wheelTime;

    public TimePickerView(Context context,NumericWheelAdapter adapter, int curPos) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pickerview_time, contentContainer);
        //时间选择器
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        final View timePickerView = findViewById(R.id.timepicker);
        wheelTime = new WheelTime(timePickerView);
        wheelTime.setPicker(adapter, curPos);
    }

    /**
     * 重新设置适配器和当前选中位置
     */
    public void notifyDataSetChanged(NumericWheelAdapter adapter, int curPos) {
        wheelTime.setPicker(adapter, curPos);
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic
     */
    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    /**
     * 设置WheelView的布局显示位置
     *
     * @param position
     */
    public void setItemPos(int position) {
        wheelTime.setItemPos(position);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons get this listener, both with String tags from the constructor, so
        // the cast holds; cancel clears the dismiss listener before dismissing and submit sets
        // this view.
        String tag = (String) v.getTag();
        if(tag.equals(TAG_CANCEL)){
            setOnDismissListener(null);
            dismiss();
        }else {
            setOnDismissListener(this);
            dismiss();
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener){
        this.timeSelectListener = timeSelectListener;
    }
    public void setTitle(String title){
        tvTitle.setText(title);
    }

    /**
     * The argument is ignored; the year is read from the wheel when this runs.
     */
    @Override
    public void onDismiss(Object o) {
        if (timeSelectListener != null){
            timeSelectListener.onYearSelect(wheelTime.getYear());
        }
    }


}
