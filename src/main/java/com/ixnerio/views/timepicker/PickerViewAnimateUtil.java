package com.ixnerio.views.timepicker;

import android.view.Gravity;

import com.ixnerio.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by the user
     *
     * @param gravity the gravity of the dialog
     * @param isInAnimation determine if is in or out animation,true is in,false is out.
     * @return the res id of the animation resource
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Only Gravity.BOTTOM has animations. Any other gravity returns INVALID (-1), which
        // callers must check before using it as a resource id.
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom_time_picker: R.anim.slide_out_bottom_time_picker;
        }
        return INVALID;
    }

}
