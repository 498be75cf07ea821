/*
 * Custom-themed dialog whose content comes from a Builder. Callers set text and listeners on the
 * Builder, then call create() once. create() inflates dialog_alter_layout and hides every section
 * whose text is empty. It points the click listeners at the new dialog and returns it without
 * showing it. Title, message and extended message are parsed as HTML by toSpanned, so markup in
 * those strings is rendered rather than shown literally.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.ViewClickListener;
import com.elritix.R;
import app.res.ViewIds;

/**
 * Dialog using the R.style.dialog_untran theme. Its content is always assembled by
 * Builder.create().
 */
public class CustomDialog extends Dialog {

	/**
	 * Applies only the dialog_untran theme; the views are added later by Builder.create(), so a
	 * dialog made directly with this constructor has no content.
	 */
	public CustomDialog(Context context) {
		super(context, R.style.dialog_untran);

	}
	
	/**
	 * Holds plain field values that are read only when create() runs. A later setter overwrites an
	 * earlier one: setTitle("A") followed by setTitleRes(id) keeps the resource string.
	 */
	public static class Builder {
		private String negativeText;
		private String title;
		private String positiveText;
		private String message;
		private String extendedMessage;
		private int iconRes;
		private View customView;

		private Context context;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener closeListener;
		private int messageColor;
		private int extendedMessageColor;
		public Builder(Context context) {
			this.context = context;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setCloseListener(DialogInterface.OnClickListener closeListener) {
			this.closeListener = closeListener;
		}

		public void setCustomView(View customView) {
			this.customView = customView;
		}

		public void setPositiveButton(int positiveText,
				DialogInterface.OnClickListener listener) {
			// Resolves the resource id at once through the context, so an unknown id fails here
			// with the resource lookup's exception rather than later in create().
			this.positiveText = context.getResources().getString(
					positiveText);
			this.positiveListener = listener;
		}

		public void setMessageRes(int message) {
			this.message = context.getResources().getString(message);
		}

		public void setNegativeButton(int negativeText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = context.getResources().getString(
					negativeText);
			this.negativeListener = listener;
		}

		public void setTitleRes(int title) {
			this.title = context.getResources().getString(title);
		}

		/**
		 * Each call inflates a fresh layout and builds a new dialog. The listeners receive that
		 * dialog as their DialogInterface, so they can dismiss it themselves.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context);
			View layout = inflater
					.inflate(R.layout.dialog_alter_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the iv
			ImageView iv = ((ImageView) layout.findViewById(ViewIds.iv_top));
			TextView title_tv = (TextView) layout.findViewById(ViewIds.title); // title
			TextView message_tv = (TextView) layout.findViewById(ViewIds.message); // message
			TextView extendedMessage_tv = (TextView) layout.findViewById(ViewIds.message_extend); // extended message
			LinearLayout content = (LinearLayout) layout.findViewById(ViewIds.content);
			Button positive_bt = (Button) layout.findViewById(ViewIds.leftButton); // positive
			Button negative_bt = (Button) layout.findViewById(ViewIds.rightButton); // negative
			View buttonLayout = layout.findViewById(ViewIds.dialog_button_layout); // button layout
			View closeBT = layout.findViewById(ViewIds.dialog_close);
			// The close button appears only when a close listener was set. It reports
			// BUTTON_NEGATIVE, so a listener shared with the negative button cannot tell the two
			// clicks apart.
			if (closeListener != null) {
				closeBT.setVisibility(View.VISIBLE);
				closeBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				closeBT.setVisibility(View.GONE);
			}
			// A value of 0 means no icon, and the image view is removed from the layout.
			if (iconRes != 0) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(iconRes);
			} else {
				iv.setVisibility(View.GONE);
			}

			// set the title
			if (!TextUtils.isEmpty(title)) {
				// The surrounding title layout is shown or hidden together with the text view, so
				// an empty title leaves no blank header row.
				layout.findViewById(ViewIds.dialog_title_layout).setVisibility(View.VISIBLE);
				title_tv.setText(toSpanned(title));
				title_tv.setVisibility(View.VISIBLE);
			} else {
				title_tv.setVisibility(View.GONE);
				layout.findViewById(ViewIds.dialog_title_layout).setVisibility(View.GONE);
			}

			// set the positive button text and it's listener
			if (!TextUtils.isEmpty(positiveText)) {
				positive_bt.setText(positiveText);
				// With text but a null listener, the button is still shown, but clicking it does
				// nothing.
				if (positiveListener != null) {
					positive_bt
							.setOnClickListener(new ViewClickListener() {
								@Override
								public void onViewClicked(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				positive_bt.setVisibility(View.GONE);
			}
			// set the negative button text and it's listener
			if (!TextUtils.isEmpty(negativeText)) {
				negative_bt.setText(negativeText);
				if (negativeListener != null) {
					negative_bt
							.setOnClickListener(new ViewClickListener() {
								@Override
								public void onViewClicked(
										View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				negative_bt.setVisibility(View.GONE);
			}
			// The whole button bar is hidden only when both button texts are empty; one text alone
			// keeps the bar with a single button.
			if (TextUtils.isEmpty(positiveText)
					&& TextUtils.isEmpty(negativeText))
				buttonLayout.setVisibility(View.GONE);
			// set the message text

			if (!TextUtils.isEmpty(message)) {
				// messageColor is a color resource id resolved through the context; 0 keeps the
				// color set by the layout.
				if (messageColor != 0) {
					message_tv.setTextColor(context.getResources().getColor(messageColor));
				}
				message_tv.setText(toSpanned(message));
			} else {
				// if no message set
				// add a custom view
				if (customView != null) {
					// A custom view is used only when the message is empty. It replaces all
					// existing children of the content area, so with both set the message wins and
					// the view is ignored.
					content.removeAllViews();
					content.addView(customView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}

			// set extended message.
			if (!TextUtils.isEmpty(extendedMessage)) {
				extendedMessage_tv.setVisibility(View.VISIBLE);
				if (extendedMessageColor != 0) {
					extendedMessage_tv.setTextColor(context.getResources().getColor(extendedMessageColor));
				}
				extendedMessage_tv.setText(toSpanned(extendedMessage));
			} else {
				extendedMessage_tv.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Converts HTML to styled text, e.g. "<b>Hi</b>" gives a bold "Hi". API 24 and later needs
		 * the mode flag, while older versions only offer the single-argument call.
		 */
		public Spanned toSpanned(String name) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY);
			} else {
				return Html.fromHtml(name);
			}
		}
	}
}
