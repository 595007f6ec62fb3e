/*
 * Shows the about screen, putting the app version from getVesion after a "V" in about_version,
 * e.g. "1.2" becomes "V1.2".
 */
package com.ixnerio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView versionTv = (TextView) findViewById(R.id.about_version);
		versionTv.setText("V" + getVesion());
	}

}
