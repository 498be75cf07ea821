/*
 * Wraps a caller-supplied view in a dialog fragment whose theme, gravity and width come from a
 * builder; the view becomes the dialog's content when the dialog is first created.
 */
package com.elritix.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elritix.R;

public class DialogShow extends DialogFragment {

  private View contentView;
  private int gravity;
  private int themeResId;
  private int width;

  /**
   * Copies the builder's values at build time, so later setter calls on the builder do not reach
   * this fragment.
   */
  private static DialogShow newInstance(DialogShowBuilder builder) {
    DialogShow fragment=new DialogShow();
    fragment.contentView = builder.contentView;
    fragment.gravity = builder.gravity;
    fragment.themeResId = builder.themeResId;
    fragment.width = builder.width;
    return fragment;
  }


  private Dialog dialog;

  public boolean isShowing() {
    if (dialog == null) {
      return false;
    }
    return dialog.isShowing();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Sets the host activity's window to keep the soft keyboard hidden.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Rebuilt by the framework (after a rotation, say) there is no content view, so the dialog
    // closes instead of showing.
    if (contentView == null) {
      setShowsDialog(false);
      dismiss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The dialog is created once and reused on later calls; isShowing reads this field and returns
    // false before it is set.
    if (dialog == null) {
      dialog = new Dialog(getActivity(), themeResId);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
      dialog.setContentView(contentView);
    }
    return dialog;
  }


  @Override
  public void onResume() {
    super.onResume();
    Window window = getDialog().getWindow();
    // A width of 0, the default, means full screen width; any other value is used as given, in
    // pixels. The height always follows the content.
    window.setLayout(width==0? ViewGroup.LayoutParams.MATCH_PARENT:width, ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setGravity(gravity);

  }
  public static class DialogShowBuilder{

    private View contentView;
    private int gravity;
    private int themeResId;
    private int width;

    public DialogShow build(){
      return DialogShow.newInstance(this);
    }

    /**
     * Defaults: centered gravity, the bottom dialog style and full width.
     */
    public DialogShowBuilder() {
      gravity= Gravity.CENTER;
      themeResId= R.style.Dialog_Bottom;
      width=0;
    }

    public DialogShowBuilder setContentView(View contentView) {
      this.contentView = contentView;
      return this;
    }

    public DialogShowBuilder setGravity(int gravity) {
      this.gravity = gravity;
      return this;
    }

    public DialogShowBuilder setThemeResId(int themeResId) {
      this.themeResId = themeResId;
      return this;
    }

    public DialogShowBuilder setWidth(int width) {
      this.width = width;
      return this;
    }
  }

}
