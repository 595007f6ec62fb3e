/*
 * Pixel conversions based on the app's resources and display density.
 */
package com.ixnerio.base;

import android.content.Context;

public class BaseDensityUtils {  

    public static int dp2Px(Context context,int dpValue)
    {
    	float value=context.getResources().getDimension(dpValue);
    	// Rounds to the nearest integer by adding 0.5 before truncating: 20.6 becomes 21.
    	return (int) (value + 0.5f);
    }

    /**
     * Divides by display density: 30 px at density 2.0 gives 15.
     */
    public static float px2Sp(Context context,float pxValue)  
    {  
        final float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale);  
    }  
}
