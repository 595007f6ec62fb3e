/*
 * Shows the legal statement screen: the title comes from a string resource and the body is the
 * whole text of a bundled asset file, read once in initView, while the back button just finishes
 * the activity.
 */
package com.ixnerio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 法律声明界面
 */
public class LawAndStateMentActivity extends BaseActivity {
	private TextView mTvLawContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_statement);
		initView();
		initListener();
	}

	public void initView() {
		super.initTopView();
		mTvTitle.setText(getResources().getString(
				R.string.statement_and_law_title));
		mTvLawContent = (TextView) findViewById(R.id.id_tv_law_content);
		String content = getFromAssets("user_register_protocol_and_privacy.txt");
		mTvLawContent.setText(content);
	}

	public void initListener() {
		mIbBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reads the asset line by line and appends a newline after each, so a two-line file yields
	 * both lines plus a trailing newline; an exception is printed and whatever was read so far is
	 * returned, empty if opening failed.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		try {
			inputReader = new InputStreamReader(getResources().getAssets()
					.open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";

			while ((line = bufReader.readLine()) != null) {
				Result += line;
				Result += "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The readers are closed only when both were created.
				if (bufReader != null && inputReader != null) {
					bufReader.close();
					inputReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return Result;
	}

}
