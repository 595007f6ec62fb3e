package com.ixnerio.utils;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The main screen's tab host: a FragmentTabHost declared under this name in its layout.
 */
public class TabFragmentHost extends FragmentTabHost {

	public TabFragmentHost(Context context) {
		super(context);
	}

	public TabFragmentHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
