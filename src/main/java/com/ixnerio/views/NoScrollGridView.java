package com.ixnerio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height GridView of InnerGridView, under the name its layout uses.
 */
public class NoScrollGridView extends InnerGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
