/*
 * Builds a title-less dialog that tells the user a newer app version exists. The message is built
 * from a resource template with the new version name taken from the arguments. One button opens a
 * download link from resources, and the other closes the dialog. Every dismissal is forwarded to
 * an optional callback supplied in newInstance.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.brareza.app.R;

// Dialog shown for an outdated app version, with a link to download the new one
public class OldVersionDialogFragment extends DialogFragment {

    /**
     * Notified after the dialog is dismissed, whether through the OK button or by other means.
     */
    public interface OnDismissCallback {
        void onDismiss();
    }

    private static final String NEW_VERSION_NAME_KEY = "new_version_name";

    private OnDismissCallback onDismissCallback;

    /**
     * Stores the version name in the arguments bundle, while the callback goes straight into the
     * field.
     */
    public static OldVersionDialogFragment newInstance(String newVersionName, OnDismissCallback onDismissCallback) {
        OldVersionDialogFragment f = new OldVersionDialogFragment();

        Bundle args = new Bundle();
        args.putString(NEW_VERSION_NAME_KEY, newVersionName);
        f.setOnDismissCallback(onDismissCallback);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is removed here, before onCreateView's content is attached, because
        // window features must be requested before content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // hide dialog title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View mainDialogView = inflater.inflate(R.layout.dialog_message_wrong_version, container);

        setMessageText(mainDialogView);

        // Opening the link leaves the dialog showing; only OK or another dismissal closes it.
        mainDialogView.findViewById(R.id.buttonDownload).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                linkToRightVersion(getActivity());
            }
        });
        mainDialogView.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        return mainDialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.onDismissCallback != null) {
            this.onDismissCallback.onDismiss();
        }
    }

    private void linkToRightVersion(Activity activity) {
        String link = activity.getResources().getString(R.string.full_version_download_link);
        // An empty link string makes the button do nothing.
        if (!link.isEmpty()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(link));
            activity.startActivity(browserIntent);
        }
    }

    private void setMessageText(View mainDialogView) {
        // The template receives the fixed string "1.1.2" first and the new version name second; a
        // missing name becomes an empty string.
        String dialogText = String.format(this.getResources().getString(R.string.old_version_dialog_text),
                "1.1.2", this.getArguments().getString(NEW_VERSION_NAME_KEY, ""));
        TextView dialogMessageTextView = (TextView) mainDialogView.findViewById(R.id.dialogMessage);
        dialogMessageTextView.setText(dialogText);
    }

    private void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

}
