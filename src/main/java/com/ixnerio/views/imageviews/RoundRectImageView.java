package com.ixnerio.views.imageviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded-corner ImageView of XCRoundRectImageView, under the name the order screens use.
 */
public class RoundRectImageView extends XCRoundRectImageView {

	public RoundRectImageView(Context context) {
		super(context);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
