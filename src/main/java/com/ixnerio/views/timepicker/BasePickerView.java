package com.ixnerio.views.timepicker;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixnerio.R;

/**
 * Bottom sheet laid over the activity's content: a dimmed full-screen layer with contentContainer
 * at its bottom. Subclasses inflate their own views into contentContainer.
 */
public class BasePickerView {
	public interface OnDismissListener {
		void onDismiss(Object o);
	}

	private Context context;
	protected ViewGroup contentContainer;
	private ViewGroup decorView;
	private ViewGroup rootView;
	private OnDismissListener onDismissListener;
	private boolean dismissing;

	public BasePickerView(Context context) {
		this.context = context;
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview,
				decorView, false);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
	}

	public View findViewById(int id) {
		return contentContainer.findViewById(id);
	}

	public boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		decorView.addView(rootView);
		contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
	}

	/** Slides the sheet out, removes it, then tells the OnDismissListener (if any). */
	public void dismiss() {
		if (dismissing || !isShowing()) {
			return;
		}
		dismissing = true;
		Animation out = AnimationUtils.loadAnimation(context,
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// removing a view while its animation ends is not allowed, so it waits a frame
				decorView.post(new Runnable() {
					@Override
					public void run() {
						decorView.removeView(rootView);
						dismissing = false;
						if (onDismissListener != null) {
							onDismissListener.onDismiss(BasePickerView.this);
						}
					}
				});
			}
		});
		contentContainer.startAnimation(out);
	}

	/** With true, a touch on the dimmed area outside the sheet dismisses it. */
	public void setCancelable(boolean cancelable) {
		rootView.setOnClickListener(cancelable ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		} : null);
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
}
