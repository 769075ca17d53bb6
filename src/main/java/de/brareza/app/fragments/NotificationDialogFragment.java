package de.brareza.app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brareza.app.R;

/**
 * Fragment subtype which encapsulates creation and use of a notification dialog window. If there are no corresponding
 * arguments in storage at 'getArguments()' then default values from resources are used. It uses either one or two
 * buttons depending on current action that it is configured with.
 */
public class NotificationDialogFragment extends DialogFragment {
	/**
	 * Any type other than TYPE_ONE_BUTTON, including an unknown value, shows both buttons.
	 */
	public static final int TYPE_ONE_BUTTON = 1;
	public static final int TYPE_TWO_BUTTONS = 2;
	public static final String DIALOG_TEXT_KEY = "dialog_text";
	public static final String DIALOG_TITLE_KEY = "dialog_title";
	private static final String DIALOG_TYPE_KEY = "dialog_type";
	private View.OnClickListener goToListener, okListener;

	/**
	 * Creates a new instance of this object and sets storage with it's configuration arguments.
	 *
	 * @param dialogType How many buttons will be visible for the user
	 * @param title Optional title for the dialog window. If not specified - default is used
	 * @param message Optional text message for the dialog window. If not specified - default is used
	 * @return A new instance of this object with configured args already in storage
	 */
	public static NotificationDialogFragment newInstance(int dialogType, String title, String message) {
		// Settings go into the arguments Bundle rather than fields so they survive recreation;
		// listeners are fields and are lost then.
		NotificationDialogFragment f = new NotificationDialogFragment();

		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE_KEY, dialogType);
		args.putString(DIALOG_TITLE_KEY, title);
		args.putString(DIALOG_TEXT_KEY, message);
		f.setArguments(args);

		return f;
	}

	@NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Title only; the body comes from onCreateView. Null or empty title falls back to the
		// resource default.
		Dialog dialog = new Dialog(getActivity(), R.style.DialogMessage);
		String dialogTitle = this.getArguments().getString(DIALOG_TITLE_KEY);
		if (dialogTitle == null || dialogTitle.isEmpty()) {
			dialogTitle = this.getResources().getString(R.string.notification_title);
		}
		dialog.setTitle(dialogTitle);

		return dialog;
	}

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View mainDialogView = inflater.inflate(R.layout.dialog_notification, container);

		setDialogText(mainDialogView);

		// A missing type key reads as 0, so both buttons stay visible.
		if (this.getArguments().getInt(DIALOG_TYPE_KEY) == TYPE_ONE_BUTTON) {
			mainDialogView.findViewById(R.id.buttonGoTo)
					.setVisibility(View.GONE);
			mainDialogView.findViewById(R.id.space)
					.setVisibility(View.GONE);
			((TextView) mainDialogView.findViewById(R.id.buttonOK)).setText(getResources().getString(R.string.ok_dialog_button_text));
		}
        // Listeners are wired even when GoTo is hidden; every click dismisses after the optional
        // callback runs.
        mainDialogView.findViewById(R.id.buttonGoTo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                if(goToListener != null) {
                    goToListener.onClick(v);
                }
                dismiss();
            }
        });

		mainDialogView.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                if(okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
		return mainDialogView;
	}

	/**
	 * Public API to allow override of the click listener behavior for 'GoTo' button click. NULL or absence of callback
	 * object will be ok from usability stand point - just a simple 'dismiss' of the dialog.
	 *
	 * @param callback object that is called on click for the corresponding button
	 * @return Current instance of this object with OnClickListener already registered with it
	 */
	public NotificationDialogFragment setGoToOnClickListener(View.OnClickListener callback) {
		this.goToListener = callback;
		return this;
	}

	/**
	 * Public API to allow override of the click listener behavior for 'OK' button click. NULL or absence of callback
	 * object will be ok from usability stand point - just a simple 'dismiss' of the dialog.
	 *
	 * @param callback object that is called on click for the corresponding button
	 * @return Current instance of this object with OnClickListener already registered with it
	 */
	public NotificationDialogFragment setOkOnClickListener(View.OnClickListener callback) {
		this.okListener = callback;
		return this;
	}

	/**
	 * Null or empty text falls back to the default message resource.
	 */
	private void setDialogText(View mainDialogView) {
		TextView dialogMessageTextView = (TextView) mainDialogView.findViewById(R.id.dialogMessage);
		String dialogText = this.getArguments().getString(DIALOG_TEXT_KEY);
		if (dialogText == null || dialogText.isEmpty()) {
			dialogText = this.getResources().getString(R.string.notification_text_default);
		}
		dialogMessageTextView.setText(dialogText);
	}
}
