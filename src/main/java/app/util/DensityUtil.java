package app.util;

import android.content.Context;

/**
 * dp → px under the four names the callers use (int values widen to float).
 */
public class DensityUtil {

	public static int dp2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		return dp2px(context, dpValue);
	}

	public static int dipToPx(Context context, float dpValue) {
		return dp2px(context, dpValue);
	}

	public static int dpToPx(Context context, float dpValue) {
		return dp2px(context, dpValue);
	}
}
