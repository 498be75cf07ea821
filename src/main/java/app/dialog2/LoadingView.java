/*
 * Shows a full-screen, non-cancelable translucent Dialog over an Activity, whose white FrameLayout
 * holds either a loading layout or an error layout. show() builds the dialog on the UI thread.
 * showLoading and showError swap the container's child, but do nothing until show() has created
 * the dialog, or once dismiss() has cleared it. The setters only store values; showError reads
 * them when it runs, so set them before calling it. On the error layout, retry returns to loading
 * and calls the RetryListener, and back calls the BackListener or finishes the activity.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elritix.R;
import app.res.ResourceIds;
import app.res.ViewIds;

public class LoadingView {

	public interface BackListener {
		void onBack();
	}

	public interface RetryListener {
		void onRetry();
	}

	private Activity activity;
	private Dialog loadingDialog;
	private LayoutInflater inflater;
	private FrameLayout container;
	/**
	 * Default label for the back button, written to it on every showError call.
	 */
	private String backText = "返回";
	private String errorText;
	private BackListener backListener;
	/**
	 * When false, showError hides the retry button instead of wiring it.
	 */
	private boolean retryEnabled = true;
	private RetryListener retryListener;
	private View loadingView;
	private View errorView;
	/**
	 * Zero means the error layout keeps its own image.
	 */
	private int errorImageRes;

	public LoadingView(Activity activity, RetryListener retryListener) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.retryListener = retryListener;
	}

	public void showError() {
		// The dialog is null before show() has run and after dismiss(). Called from a background
		// thread right after show(), this can still see null and return, because show() posts its
		// work to the UI thread.
		if (loadingDialog == null) {
			return;
		}
		if (container == null) {
			return;
		}
		container.removeAllViews();
		if (errorView == null) {
			errorView = inflater.inflate(R.layout.show_error, null);
		}
		// The retry listener and visibility are reapplied on each call, so a change to
		// setRetryEnabled takes effect on the next showError.
		final View retryButton = errorView.findViewById(ViewIds.tv_load_again);
		if (retryEnabled) {
			retryButton.setVisibility(View.VISIBLE);
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					if (retryListener != null) {
						retryListener.onRetry();
					}
				}
			});
		} else {
			retryButton.setVisibility(View.GONE);
		}
		final TextView backView = (TextView) errorView.findViewById(ViewIds.tv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText(backText);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.onBack();
				} else {
					activity.finish();
				}
			}
		});
		// Null or empty text leaves the text already in the view. Because the error view is
		// reused, text or an image from an earlier call stays until show() makes a new one.
		if (!TextUtils.isEmpty(errorText)) {
			((TextView) errorView.findViewById(ViewIds.tv_error)).setText(errorText);
		}
		if (errorImageRes != 0) {
			((ImageView) errorView.findViewById(ViewIds.iv_error)).setImageResource(errorImageRes);
		}
		container.addView(errorView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}

	public void showLoading() {
		if (loadingDialog == null) {
			return;
		}

		if (container == null) {
			return;
		}
		container.removeAllViews();
		if (loadingView == null) {
			loadingView = inflater.inflate(R.layout.show_loading, null);
		}
		container.addView(loadingView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}

	/**
	 * Only the dialog reference is cleared; container and layouts stay, but showLoading and
	 * showError stay inert until the next show().
	 */
	public void dismiss() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void setBackText(String backText) {
		this.backText = backText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	
	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	public void setErrorImageRes(int errorImageRes) {
		this.errorImageRes = errorImageRes;
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	/**
	 * Each run builds a new container and dialog and starts in the loading state.
	 */
	public void show() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				container = new FrameLayout(activity);
				// Clearing the cached error view makes the next showError inflate a fresh one for
				// the new container instead of reusing one that is attached to the old container.
				errorView = null;
				container.setBackgroundColor(ContextCompat.getColor(activity, ResourceIds.white));
				// Minimum size from the display metrics makes the container cover the whole screen
				// even if the dialog window wraps its content, for example 1080 by 2340 pixels.
				container.setMinimumHeight(dm.heightPixels);
				container.setMinimumWidth(dm.widthPixels);
                container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0f));
				loadingView = inflater.inflate(R.layout.show_loading, null);
				container.addView(loadingView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				loadingDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		        // The fullscreen flag is copied only when the activity's window has it, so the
		        // dialog matches the activity's status-bar state.
		        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
		        	loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
		        loadingDialog.setContentView(container);
				// Non-cancelable, so the back key does not close it; only dismiss() or a
				// BackListener that calls it does.
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		};
		// runOnUiThread runs the block at once when called on the UI thread, and otherwise posts
		// it.
		activity.runOnUiThread(r);
	}
}
