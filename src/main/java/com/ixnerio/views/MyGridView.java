package com.ixnerio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height GridView of InnerGridView, under the name its layout uses.
 */
public class MyGridView extends InnerGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
