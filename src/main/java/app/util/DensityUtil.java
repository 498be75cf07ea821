package app.util;

import android.content.Context;

import com.elritix.util.DensityUtils;

/**
 * dp → px (DensityUtils.dpToPx) under the four names the callers use (int values widen to float).
 */
public class DensityUtil {

	public static int dp2px(Context context, float dpValue) {
		return DensityUtils.dpToPx(dpValue);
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
