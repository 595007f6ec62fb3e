/*
 * Builds a focusable PopupWindow of the given size with a transparent background and outside
 * touches enabled, so a tap outside the popup can dismiss it.
 */
package com.ixnerio.base;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class BasePopupUtils {



	public static PopupWindow createPopupWindow(View contentView, int width, int heigth) {
		PopupWindow popupWindow = new PopupWindow(contentView, width, heigth,
				true);
		ColorDrawable dw = new ColorDrawable(0x00000000);

		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}
}
