/*
 * Wraps a content view in a white FrameLayout that switches between a loading layout, an error
 * layout with a retry button, and the content itself. The constructor adds the hidden content and
 * the loading layout. showLoading and showError rebuild the container on each call and keep the
 * content underneath but hidden. showContent shows the content and drops its references to the
 * loading and error layouts. The retry button calls showLoading and then the RetryCallback. The
 * view to place in a screen is getContainer(), which becomes the content view's parent.
 */
package app.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.elritix.R;
import app.res.ResourceIds;
import app.res.ViewIds;

public class LoadingOverlay {
	public interface RetryCallback {
		void onRetry();
	}

    private RetryCallback listener;
    Context context;
    LayoutInflater inflater;
    private FrameLayout container;
    private View loadingView;
    protected View errorView;
    private View contentView;
    private boolean contentShown;

    public LoadingOverlay(Context context, View contentView, RetryCallback listener) {
        this.context = context;
        this.contentView = contentView;
        this.inflater = LayoutInflater.from(context);
        container = new FrameLayout(this.context);
        container.setBackgroundColor(ContextCompat.getColor(context,ResourceIds.white));
        // The content view goes in first so it sits beneath the overlay layers; it must not
        // already have a parent, since FrameLayout.addView rejects a child that does.
        container.addView(this.contentView,LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        loadingView = inflater.inflate(R.layout.show_loading, null);
        container.addView(loadingView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        this.contentView.setVisibility(View.GONE);
        // Named the other way round: true means showContent() has not run since construction or
        // the last showLoading(), so loading and error may still be shown.
        contentShown = true;
        this.listener = listener;
    }

    public void showContent() {
        // After showContent() has run, this method and showError() do nothing until showLoading()
        // hides the content again.
        if (container == null|| contentView == null || !contentShown) {
            return ;
        }
        contentShown = false;
        // Clearing the container detaches the loading and error layouts, so a later showError or
        // showLoading can re-add cached or fresh ones without a parent conflict.
        container.removeAllViews();
        container.addView(contentView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentView.setVisibility(View.VISIBLE);
        // With both references dropped, the next showLoading or showError inflates a new layout.
        loadingView = null;
        errorView = null;
    }

    public void showError() {
        if (container == null|| contentView == null || !contentShown) {
            return ;
        }
        // removeAllViews must come first because errorView may be cached from an earlier call and
        // still attached; adding it at the end would fail otherwise.
        container.removeAllViews();
        container.addView(contentView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentView.setVisibility(View.GONE);
        // The error layout is inflated and given its click listener only once, then reused until
        // showContent clears it.
        if (errorView == null) {
            errorView = inflater.inflate(R.layout.show_error, null);
            errorView.findViewById(ViewIds.tv_load_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showLoading runs before the callback, so the overlay is back in loading
                    // state and showContent or showError work again when the callback responds.
                    showLoading();
                    if(listener != null){
                        listener.onRetry();
                    }
                }
            });
        }
        container.addView(errorView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    }

	public View getContainer() {
		return container;
	}

	/**
	 * True until showContent() runs, and again after showLoading().
	 */
	public boolean isContentShown() {
		return contentShown;
	}

    public void showLoading() {
        // Unlike the other two, this has no contentShown check, so it always runs and re-enables
        // showContent and showError.
        if (container == null|| contentView == null) {
            return ;
        }
		container.removeAllViews();
		container.addView(contentView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentView.setVisibility(View.GONE);
		// loadingView is null only after showContent, so a reused overlay gets a fresh loading
		// layout.
		if (loadingView == null) {
			loadingView = inflater.inflate(R.layout.show_loading, null);
		}
        container.addView(loadingView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentShown = true;
    }
}
