/*
 * Lets the user pick one of three subscription levels from the Subscription passed in the
 * arguments. Each option button shows a formatted level and carries that level as its tag. Both OK
 * and Cancel dismiss the dialog and post a JackpotSubscriptionChosenEvent on the default EventBus,
 * where JackpotController.onEvent picks it up. On OK, the event carries the tag of the first
 * checked button as its threshold, or -1 if none is checked.
 */
package de.brareza.app.jackpot;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import de.greenrobot.event.EventBus;
import de.brareza.app.R;
import de.brareza.app.jackpot.models.Subscription;
import de.brareza.app.views.CheckableButton;

public class JackpotSubscriptionDialog extends DialogFragment {
    public static final String TAG = JackpotSubscriptionDialog.class.getCanonicalName();
    /**
     * Three slots for the three option ids in the layout, filled in onCreateDialog.
     */
    private CheckableButton[] buttons = new CheckableButton[3];
    public static final String KEY_SUBSCRIPTION = "arguments.extra.subscription";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Subscription subscription = (Subscription) getArguments().getSerializable(KEY_SUBSCRIPTION);
        String title = getActivity().getString(R.string.dialog_jackpot_subscription_title);
        String optionTitle = getActivity().getString(R.string.lbl_jackpot_subscription_level);
        Dialog dialog = new Dialog(getActivity(), R.style.DialogMessage);
        dialog.setTitle(title);

        dialog.setContentView(R.layout.dialog_jackpot_subscription);
        buttons[0] = (CheckableButton) dialog.findViewById(R.id.opt_1);
        buttons[1] = (CheckableButton) dialog.findViewById(R.id.opt_2);
        buttons[2] = (CheckableButton) dialog.findViewById(R.id.opt_3);

        // With no levels, all three buttons are hidden, so no option can be picked.
        if (subscription == null ||
                subscription.getLimit() == null ||
                subscription.getLimit().isEmpty()) {
            buttons[0].setVisibility(View.GONE);
            buttons[1].setVisibility(View.GONE);
            buttons[2].setVisibility(View.GONE);
        } else {
            // Reads indexes 0 to 2 only, so the limit list must hold at least three entries, and
            // any further entries are not shown. The OK handler casts each tag to Integer, so the
            // levels must be Integers.
            buttons[0].setText(String.format(optionTitle, subscription.getLimit().get(0)));
            buttons[0].setTag(subscription.getLimit().get(0));
            buttons[1].setText(String.format(optionTitle, subscription.getLimit().get(1)));
            buttons[1].setTag(subscription.getLimit().get(1));
            buttons[2].setText(String.format(optionTitle, subscription.getLimit().get(2)));
            buttons[2].setTag(subscription.getLimit().get(2));
        }
        Button okButton = (Button) dialog.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JackpotSubscriptionChosenEvent event = new JackpotSubscriptionChosenEvent();
                event.setCanceled(false);
                // Stays -1 if no button is checked. The loop stops at the first checked button, so
                // the lowest index wins.
                int choice = -1;
                for (CheckableButton button : buttons) {
                    if (button.isChecked()) {
                        choice = (Integer) button.getTag();
                        break;
                    }
                }
                event.setThreshold(choice);
                EventBus.getDefault().post(event);
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A cancel event carries no threshold; only the canceled flag matters to the
                // receiver.
                JackpotSubscriptionChosenEvent event = new JackpotSubscriptionChosenEvent();
                event.setCanceled(true);
                EventBus.getDefault().post(event);
            }
        });

        return dialog;
    }
}
