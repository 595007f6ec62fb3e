package com.ixnerio.views.flowview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * The list type that the waterfall screens name. It is a ListView whose item taps go to its own
 * OnItemClickListener, with positions that count the header views. XListView is its one subclass
 * and decides when an item counts as tapped.
 */
public class PLA_AdapterView<T extends Adapter> extends ListView {

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Reports a tapped item. The position counts the header views; the id is the one the
	 * caller's adapter gives the item.
	 */
	protected void dispatchItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
