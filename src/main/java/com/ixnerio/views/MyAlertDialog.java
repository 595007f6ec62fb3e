/*
 * Builds a styled Dialog from the view_alert_dialog layout through chained setters. builder()
 * inflates the layout, keeps its title, message, custom-view frame and two buttons, and creates
 * the dialog. Every setter and show() work on those fields, so builder() must run first or they
 * meet nulls. Each setter fills one part and makes it visible.
 */
package com.ixnerio.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnerio.R;

/**
 * A dialog with a title, a message or a custom view, and up to two buttons. Parts that are not
 * set stay hidden. A button runs its listener and then dismisses the dialog.
 * Use: new MyAlertDialog(context).builder().setTitle(..).setMsg(..), the buttons, then show().
 */
public class MyAlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private FrameLayout dialog_Group;
	private Button btn_neg;
	private Button btn_pos;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Calling this again inflates a fresh layout and a new dialog, which drops anything set
	 * before.
	 */
	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		dialog_Group = (FrameLayout) view.findViewById(R.id.dialog_Group);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setView(View view) {
		// Clearing first means a second call replaces the custom view rather than adding a second
		// one.
		dialog_Group.removeAllViews();
		dialog_Group.addView(view);
		dialog_Group.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	/**
	 * Setting the same button again replaces its text and listener, because a view keeps one click
	 * listener.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the dialog showing.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
