/*
 * Reads screen measurements: the default display's height in pixels for an activity, and
 * conversion of dp values to pixels using the display density.
 */
package com.mirolio.merchant.siysoft.zxing.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Description: 手机屏幕显示像素
 *
 */
public class DisplayUtil {

	/**
	 * 得到屏幕高度
	 * 
	 * @param context
	 * @return screenHeight
	 */
	public static int getScreenHeight(Activity context) {
		WindowManager wm = context.getWindowManager();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		if (screenHeight == 0) {
			return 0;
		} else {
			return screenHeight;
		}
	}

	/**
	 * dp值转换为px值
	 *
	 * @param context
	 * @param dipValue
	 * @return
     */
	public static int dipToPx(Context context, int dipValue){
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		// Multiplies by the density and truncates toward zero; for example 3 dp at density 2.75
		// gives 8.25, which is returned as 8.
		return (int)(dipValue * metrics.density);
	}
}
