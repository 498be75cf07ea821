/*
 * Converts dp to pixels using the app's display density.
 */
package com.elritix.util;

import com.elritix.base.MultiApp;

public class DensityUtils {

	/**
	 * 根据分辨率从DP转换成px
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx(float dpValue) {
		float scale = MultiApp.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
		// so 28.
		return (int) (dpValue * scale + 0.5f);
	}
}
