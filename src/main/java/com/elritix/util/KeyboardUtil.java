/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager; showSoftInput and
 * hideSoftInput only forward to showKeyboard and hideKeyboard.
 */
package com.elritix.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示/隐藏（hideSoftInput/showSoftInput 是同一操作的另一名字）
 */
public class KeyboardUtil {

	public static void showKeyboard(EditText editText, Activity activity) {
		// Focus is requested first because the input method shows only for the focused view.
		editText.requestFocus();
		manager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showSoftInput(EditText editText, Activity activity) {
		showKeyboard(editText, activity);
	}

	public static void hideKeyboard(EditText editText, Activity activity) {
		manager(activity).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void hideSoftInput(EditText editText, Activity activity) {
		hideKeyboard(editText, activity);
	}

	/**
	 * Uses the decor view's window token, so the keyboard closes without knowing which field has
	 * focus.
	 */
	public static void hideKeyboard(Activity activity) {
		manager(activity).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	private static InputMethodManager manager(Activity activity) {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
