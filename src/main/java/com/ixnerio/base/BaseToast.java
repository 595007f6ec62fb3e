/*
 * Toast subclass kept as one shared instance with a custom layout whose TextView is reused. Each
 * makeText call changes the text and duration of that same toast, so a new message replaces the
 * one on screen rather than queuing behind it. The application context of the first caller builds
 * it.
 */
package com.ixnerio.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.R;

public class BaseToast extends Toast {

	private static BaseToast mToast;
	private static TextView view;

	private BaseToast(Context context) {
		super(context);
	}

	public synchronized static Toast makeText(Context context, CharSequence text, int duration) {

		if (mToast == null) {
			mToast = new BaseToast(context.getApplicationContext());
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = (TextView) inflater.inflate(R.layout.toast, null);
			mToast.setView(view);
		}

        mToast.setDuration(duration);
        // view is assigned in the same branch that creates mToast, so it is set whenever mToast
        // is.
        view.setText(text);

		return mToast;
	}

	public synchronized static Toast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	public synchronized static void showTextLong(Context context, CharSequence text) {
		makeText(context, text, BaseToast.LENGTH_LONG).show();
	}

	public synchronized static void showTextShort(Context context, CharSequence text) {
		makeText(context, text, BaseToast.LENGTH_SHORT).show();
	}
}
