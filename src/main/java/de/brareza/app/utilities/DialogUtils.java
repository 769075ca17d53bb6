/*
 * Builds a one-button dialog, shows it and returns it already showing. The two displayLottoDialog
 * overloads pass no title, and the first also passes no listener.
 */
package de.brareza.app.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.selsavik.androidstdlib.views.dialog.KwDialog;

/**
 * The app's one-button message dialogs, built with the library's KwDialog.
 */
public class DialogUtils {

	/**
	 * Called once the dialog is closed, by its button or by the back key.
	 */
	public interface OkClickListener {
		void onOkClick();
	}

	private DialogUtils() {
		// Prevent instances
	}

	public static Dialog displayLottoDialog(final Activity activity, final String message) {
		return displayLottoDialogWithTitle(activity, null, message, null);
	}

	public static Dialog displayLottoDialog(final Activity activity, final String message, final OkClickListener listener) {
		return displayLottoDialogWithTitle(activity, null, message, listener);
	}

	/**
	 * Shows the message with an OK button; a null title leaves the title row empty.
	 */
	public static Dialog displayLottoDialogWithTitle(final Activity activity, final String title, final String message,
			final OkClickListener listener) {
		final KwDialog builder = KwDialog.builder(activity);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// The dialog is taken from the builder before the button listener is set, because that
		// listener dismisses this very instance.
		final AlertDialog dialog = builder.dialog();
		builder.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The callback hangs on dismissal rather than on the button, so it runs once for any
		// dismissal, including one made through the returned reference.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onOkClick();
				}
			}
		});
		dialog.show();
		return dialog;
	}
}
