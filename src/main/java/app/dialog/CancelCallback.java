/*
 * Callback with no arguments, run when a cancellable operation is cancelled.
 */
package app.dialog;

public interface CancelCallback {
	void onCancel();
}
