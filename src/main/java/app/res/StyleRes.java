package app.res;

import com.elritix.R;

/**
 * Style ids as int fields, like ViewIds.
 */
public final class StyleRes {
  public static final int dialog_untran = R.style.dialog_untran;

  public static final int loading_dialog = R.style.loading_dialog;
}
