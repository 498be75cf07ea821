package app.res;

import com.elritix.R;

/**
 * Layout ids as int fields, like ViewIds.
 */
public final class LayoutRes {
  public static final int dialog_alter_layout = R.layout.dialog_alter_layout;

  public static final int dialog_progressing = R.layout.dialog_progressing;

  public static final int show_error = R.layout.show_error;

  public static final int show_loading = R.layout.show_loading;
}
