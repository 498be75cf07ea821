package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elritix.R;
import app.res.ViewIds;
import app.util.DensityUtil;

/**
 * Static helpers that build a CustomDialog, show it and size its window. Only create/show/sizing
 * sit inside the try blocks. Builder setters run before them, so a bad string resource id throws
 * out to the caller.
 */
public class DialogUtils {

	/**
	 * Run by the positive button. In the auto-dismiss variants it runs after the dialog is
	 * dismissed.
	 */
	public interface PositiveCallback {
		void onClick();
	}

	public interface NegativeCallback {
		void onClick();
	}

	/**
	 * Run by the dialog's close control, which is shown only when this callback is given.
	 */
	public interface CloseCallback {
		void onClick();
	}

	/**
	 * Sizes the window to a square whose side is 30% of the display width, e.g. 1080 px wide gives
	 * 324 x 324.
	 */
	public static void setSquareDialogSize(Context context, Dialog dialog) {
		Activity activity = (Activity) context;
		if (activity == null)
			return;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		int deviceWidth = (int) (dm.widthPixels * 0.3);
		// The fallback only applies when 30% truncates to 0, i.e. a display narrower than 4 px.
		if (deviceWidth <= 0) {
			deviceWidth = DensityUtil.dip2px(context, 250);
		}
		layoutParams.width = deviceWidth;
		layoutParams.height = deviceWidth;
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Sets the width to 70% of the display and lets the height follow the content, e.g. 1080 px
	 * wide gives 756 px.
	 */
	public static void setWideDialogSize(Context context, Dialog dialog) {
		Activity activity = (Activity) context;
		if (activity == null)
			return;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		int deviceWidth = (int) (dm.widthPixels * 0.7);
		// The fallback only applies when 70% truncates to 0, i.e. a display narrower than 2 px.
		if (deviceWidth <= 0) {
			deviceWidth = DensityUtil.dip2px(context, 250);
		}
		layoutParams.width = deviceWidth;
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Show the underlying Dialog
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param title        strings resource id
	 * @param msg          strings resource id
	 * @param positiveBtn  strings resource id
	 * @param negativeBtn  strings resource id
	 * @param positiveCall positive callback
	 * @param negativeCall negative callback
	 */
	public static Dialog showCallbackDialog(Context context, int title,
			int msg, int positiveBtn, int negativeBtn,
			final PositiveCallback positiveCall,
			final NegativeCallback negativeCall,
			final CloseCallback closeCallback) {
		// These buttons do not dismiss the dialog. The callbacks must close it, using the returned
		// dialog if needed. With setCancelable(false), back and outside touches do nothing either.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitleRes(title);
		builder.setMessageRes(msg);
		builder.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (positiveCall != null) {
							positiveCall.onClick();
						}
					}
				});

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});

		// With no close callback, the builder hides the close control.
		if (closeCallback != null) {
			builder.setCloseListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeCallback.onClick();
				}
			});
		}
		Dialog dialog = null;
		// If create, show or sizing throws, the error is swallowed. If create succeeded, the
		// returned dialog may be unshown or unsized. Otherwise null is returned.
		try {
			dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			// Sizing runs after show(), so the width is applied to the window that show() put up.
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
		return dialog;
	}

	/**
	 * Shows only the given view, with no title, message or buttons. Returns null if creating or
	 * showing fails.
	 */
	public static Dialog showCustomViewDialog(Context context, View view, boolean cancelable) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setCustomView(view);
		Dialog dialog = null;
		try {
			dialog = builder.create();
			dialog.setCancelable(cancelable);
			dialog.show();
			setWideDialogSize(context, dialog);
			return dialog;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * The title is a plain string and the body is the given view. Neither button dismisses the
	 * dialog. Returns null on failure.
	 */
	public static Dialog showTitledCustomDialog(
			Context context, String title, View view, int positiveBtn, int negativeBtn, boolean cancelable,
			final NegativeCallback negativeCall,
			final PositiveCallback positiveCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setCustomView(view);
		builder.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (positiveCall != null) {
							positiveCall.onClick();
						}
					}
				});

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});

		Dialog dialog = null;
		try {
			dialog = builder.create();
			dialog.setCancelable(cancelable);
			dialog.show();
			setWideDialogSize(context, dialog);
			return dialog;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Show the underlying Dialog. The buttons dismiss it before calling back.
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param title        strings resource id
	 * @param msg          strings resource id
	 * @param positiveBtn  strings resource id
	 * @param negativeBtn  strings resource id
	 * @param positiveCall positive callback
	 * @param negativeCall negative callback
	 */
	public static void showAutoDismissDialog(Context context, int title,
			int msg, int positiveBtn, int negativeBtn,
			final PositiveCallback positiveCall,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitleRes(title);
		builder.setMessageRes(msg);
		builder.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the callback runs. A callback therefore
						// sees it closed and may open another dialog.
						dialog.dismiss();
						if (positiveCall != null) {
							positiveCall.onClick();
						}
					}
				});

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Same as showAutoDismissDialog, except that back and outside touches can cancel it when
	 * cancelable is true. Cancelling runs neither callback.
	 */
	public static void showAutoDismissCancelableDialog(Context context,
			int title, int msg, int positiveBtn, int negativeBtn,
			boolean cancelable, final PositiveCallback positiveCall,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitleRes(title);
		builder.setMessageRes(msg);
		builder.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (positiveCall != null) {
							positiveCall.onClick();
						}
					}
				});

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.setCancelable(cancelable);
			dialog.show();
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Show the underlying Dialog.
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param title        strings resource id
	 * @param msg          string
	 * @param positiveBtn  strings resource id
	 * @param negativeBtn  strings resource id
	 * @param positiveCall positive callback
	 * @param negativeCall negative callback
	 */
	public static void showResTitleStringMessageDialog(Context context , int title, String msg, int positiveBtn,
			int negativeBtn, final PositiveCallback positiveCall,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitleRes(title);
		builder.setMessage(msg);

		builder.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (positiveCall != null) {
							positiveCall.onClick();
						}
					}
				});

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Show the underlying Dialog.
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param message      string
	 * @param positiveBtn  strings resource id
	 * @param negativeBtn  strings resource id
	 * @param negativeCall negative callback
	 * @param positiveCall positive callback
	 */
	public static void showMessageDialog(Context context ,String message, int positiveBtn,
			int negativeBtn, boolean cancelable, final NegativeCallback negativeCall,
			final PositiveCallback positiveCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (positiveCall != null) {
							positiveCall.onClick();
						}
					}
				});

		builder.setNegativeButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.setCancelable(cancelable);
			dialog.show();
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Show the underlying Dialog
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param title        string
	 * @param msg          string
	 * @param positiveBtn  strings resource id
	 * @param negativeBtn  strings resource id
	 * @param positiveCall positive callback
	 * @param negativeCall negative callback
	 */
	public static void showTitledMessageDialog(Context context , String title, String msg,
			int positiveBtn, int negativeBtn, boolean cancelable,
			final PositiveCallback positiveCall,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (positiveCall != null) {
							positiveCall.onClick();
						}
					}
				});

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.setCancelable(cancelable);
			dialog.show();
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Show the underlying Dialog
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param title        string
	 * @param msg          string
	 * @param negativeBtn  strings resource id
	 * @param negativeCall negative callback
	 */
	public static void showTitledMessageNegativeDialog(Context context , String title, String msg,
			int negativeBtn,
			final NegativeCallback negativeCall) {
		// A single-button dialog that can only be left through its negative button.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a loading dialog with a text label. When showImmediately is false it is returned
	 * unshown and unsized, and the caller must show it.
	 */
	public static Dialog showLoadingDialog(Context context, int msgId , boolean cancelable, final CancelCallback cancelCallback, boolean showImmediately) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_progressing, null);
		((TextView) view.findViewById(ViewIds.loading_text_view)).setText(msgId);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Runs only on cancel (back, outside touch or cancel()), not on a plain dismiss().
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelCallback != null)
					cancelCallback.onCancel();
			}
		});
		// Width is fixed at 250 dp. The height wraps the content rather than taking the 70% rule
		// used by the other dialogs.
		if (showImmediately) {
			dialog.show();
			WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
			attrs.width = DensityUtil.dip2px(context,250);
			attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(attrs);
		}
		return dialog;
	}

	/**
	 * Show the underlying Dialog
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param title        strings resource id
	 * @param msg          strings resource id
	 * @param negativeBtn  strings resource id
	 * @param negativeCall negative callback
	 */
	public static void showResTitledMessageNegativeDialog(Context context , int title, int msg,
			int negativeBtn,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitleRes(title);
		builder.setMessageRes(msg);

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.show();
			dialog.setCancelable(false);
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Show the underlying Dialog
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param msg          strings resource id
	 * @param negativeBtn  strings resource id
	 * @param negativeCall negative callback
	 */
	public static void showResMessageNegativeDialog(Context context , int msg,
			int negativeBtn,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessageRes(msg);

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.show();
			dialog.setCancelable(false);
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Show the underlying Dialog
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param title        strings resource id
	 * @param msg          string
	 * @param negativeBtn  strings resource id
	 * @param negativeCall negative callback
	 */
	public static void showResTitleStringMessageNegativeDialog(Context context , int title, String msg,
			int negativeBtn,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitleRes(title);
		builder.setMessage(msg);

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.show();
			dialog.setCancelable(false);
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}

	/**
	 * Show the underlying Dialog
	 * 
	 * @param context      The Context to display the alert dialog in
	 * @param msg          string
	 * @param negativeBtn  strings resource id
	 * @param negativeCall negative callback
	 */
	public static void showStringMessageNegativeDialog(Context context , String msg,
			int negativeBtn,
			final NegativeCallback negativeCall) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(msg);

		builder.setNegativeButton(negativeBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeCall != null) {
							negativeCall.onClick();
						}
					}
				});
		try {
			Dialog dialog = builder.create();
			dialog.show();
			dialog.setCancelable(false);
			setWideDialogSize(context, dialog);
		} catch (Exception e) {

		}
	}
}
