package com.ixnerio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * The word laid over a button whose only content is a placeholder shape, for a button that the
 * code shows and hides: before each draw it takes the visibility of the sibling that its
 * android:labelFor names. It is not clickable, so touches reach the button beneath.
 */
public class ButtonWord extends TextView implements ViewTreeObserver.OnPreDrawListener {

	private final int mButtonId;

	public ButtonWord(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read from the layout rather than with getLabelFor(), which systems before API 17 lack.
		mButtonId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "labelFor", View.NO_ID);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onPreDraw() {
		View button = getParent() instanceof View ? ((View) getParent()).findViewById(mButtonId) : null;
		int shown = button == null ? VISIBLE : button.getVisibility();
		if (shown == getVisibility())
			return true;
		setVisibility(shown);
		// This frame was laid out with the old visibility: draw the next one.
		return false;
	}
}
