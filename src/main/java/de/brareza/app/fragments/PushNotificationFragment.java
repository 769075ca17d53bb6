/*
 * Shows the user's push notification subscriptions as switches and sends each toggle to the push
 * service in the background. Two pickers choose which jackpot threshold text is shown for Lotto
 * and for EuroJackpot; each text maps to one switch and, through PushUtils, to a channel whose
 * stored subscription sets the switch state. A toggle disables all switches and starts the loading
 * indicator until the request completes or fails; a failure puts the switch back. Programmatic
 * state changes detach the shared listener first so they don't send a request.
 */
package de.brareza.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.push.PushController;
import de.brareza.app.push.PushUtils;
import de.brareza.app.utilities.BiDiMap;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.SimpleObserver;
import de.brareza.app.views.NumberPicker;

import java.util.Collection;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Allows user to customize his push notifications preferences.
 */
public class PushNotificationFragment extends Lotto24Fragment {

    /**
     * Loader id under which this fragment's subscription update is registered with
     * loadingObserver; the same id starts and finishes the loading state.
     */
    private static final int UPDATE_TASK_ID  = 32768;
    /**
     * Created on first use and then reused; onPause cancels it.
     */
    private              Toast infoToast;

    private PushController pushController;
    /**
     * Handle of the request currently in flight, kept so onPause can cancel it.
     */
    private Subscription   subscription;
    private NumberPicker   picker;
    private ViewGroup      pickerContainer;
    private TextView       l6of49AlarmTV;
    private TextView       ejpAlarmTV;

    /**
     * Records which picker is open: true for Lotto, false for EuroJackpot, null when none is open.
     */
    private Boolean isLottoSelected = null;


    /**
     * Hands the fade overlay to loadingObserver and gets the PushController; both happen only when
     * the view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        final View view = getView();
        if (view != null) {
            loadingObserver.setOverlayView(view.findViewById(R.id.fadeOverlay));
            pushController = PushController.getPushController(getActivity());
        }
    }

    /**
     * Reuses the home screen menu only for its loading item, which starts hidden and is driven by
     * loadingObserver from then on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home_screen, menu);
        MenuItem loadingMenuItem = menu.findItem(R.id.action_loading);
        loadingMenuItem.setVisible(false);
        loadingObserver.setMenuItem(loadingMenuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_notification, container, false);
    }

    /**
     * Cancels a pending subscription change; without setLoadingFinished the switches would stay
     * unclickable and the loading indicator active, because the observer's callbacks no longer
     * arrive.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            setLoadingFinished();
        }
        if (infoToast != null) {
            infoToast.cancel();
        }

    }

    /**
     * Reloads every switch from the stored subscriptions on each resume. The cast below requires
     * the host activity to be a LottoActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalytics.send(Lotto24Application.getStaticApplicationContext(), GoogleAnalytics.Event.PUSH_NOTIFICATIONS);
        setUpSwitchStates();
        ((LottoActivity) getActivity()).setRightMenuItemView(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //find views
        picker = (NumberPicker) view.findViewById(R.id.picker);
        pickerContainer = (ViewGroup) view.findViewById(R.id.pickerContainer);
        l6of49AlarmTV = (TextView) view.findViewById(R.id.l6of49AlarmTV);
        ejpAlarmTV = (TextView) view.findViewById(R.id.ejpAlarmTV);

        //init defaults
        l6of49AlarmTV.setText(PushUtils.LOTTO_JACKPOT_TEXTS.get(0));
        // Index 0 of each text list is the starting selection. setUpAlarmSwitches finds its button
        // by the text view's current text, so these texts must be set first.
        ejpAlarmTV.setText(PushUtils.EJP_JACKPOT_TEXTS.get(0));

        //init switches
        setUpAlarmSwitches();
        // Listeners are attached only after setUpAlarmSwitches has set the initial checked states,
        // so those setChecked calls never reach updateSubscription.
        addSwitchListeners(view);

        //keep focus away from the picker's children
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //set listeners
        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            // Confirms the picker: takes the text at the picker's index, shows the matching
            // switch, and writes the text back to the view that opened the picker.
            @Override
            public void onClick(View v) {
                pickerContainer.setVisibility(View.GONE);
                String channel;
                // Boolean.TRUE.equals also copes with null, so when no picker is marked as open
                // the EuroJackpot branch runs.
                if (Boolean.TRUE.equals(isLottoSelected)) {
                    channel = PushUtils.LOTTO_JACKPOT_TEXTS.get(picker.getValue());
                    displayProperSwitch(view, channel, PushUtils.LOTTO_JACKPOT_TO_BUTTON_ID_MAPPING, PushUtils.LOTTO_TEXT_TO_CHANNEL);
                    l6of49AlarmTV.setText(channel);
                } else {
                    channel = PushUtils.EJP_JACKPOT_TEXTS.get(picker.getValue());
                    displayProperSwitch(view, channel, PushUtils.EJP_JACKPOT_TO_BUTTON_ID_MAPPING, PushUtils.EJP_TEXT_TO_CHANNEL);
                    ejpAlarmTV.setText(channel);
                }
                // Clears the open marker and shrinks the picker to the single value 0. Displayed
                // values are cleared before the range is reduced.
                isLottoSelected = null;
                picker.setDisplayedValues(null);
                picker.setMaxValue(0);
                picker.setMinValue(0);
            }
        });
        l6of49AlarmTV.setOnClickListener(new View.OnClickListener() {
            // Opens the picker over three positions, 0 to 2, with the Lotto texts as labels, so
            // each picker index is the index into LOTTO_JACKPOT_TEXTS.
            @Override
            public void onClick(View v) {
                pickerContainer.setVisibility(View.VISIBLE);

                picker.setMinValue(0);
                picker.setMaxValue(2);

                picker.setDisplayedValues(PushUtils.LOTTO_JACKPOT_TEXTS.toArray(new String[PushUtils.LOTTO_JACKPOT_TEXTS
                        .size()]));
                // Preselects the text that is shown now. For example, if the view shows entry 1 of
                // the list, the picker opens on 1.
                picker.setValue(PushUtils.LOTTO_JACKPOT_TEXTS.indexOf(l6of49AlarmTV.getText().toString()));

                isLottoSelected = true;
            }
        });
        ejpAlarmTV.setOnClickListener(new View.OnClickListener() {
            // Same as the Lotto handler but for the EuroJackpot texts; isLottoSelected = false
            // makes the OK button update the EuroJackpot side.
            @Override
            public void onClick(View v) {
                pickerContainer.setVisibility(View.VISIBLE);

                picker.setMinValue(0);
                picker.setMaxValue(2);

                picker.setDisplayedValues(PushUtils.EJP_JACKPOT_TEXTS.toArray(new String[PushUtils.EJP_JACKPOT_TEXTS
                        .size()]));
                picker.setValue(PushUtils.EJP_JACKPOT_TEXTS.indexOf(ejpAlarmTV.getText().toString()));
                isLottoSelected = false;
            }
        });


        // getActivity() can be null if the fragment is no longer attached.
        if (getActivity() != null) {
            getActivity().setTitle(R.string.push_notifications);
        }
    }

    /* Listeners:
     ___________________________________________________________________________________________________________________*/
    final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Shared listener for every switch. Each user toggle becomes a subscription change for
        // that button's id with the new checked state.
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            int btnId = compoundButton.getId();
            updateSubscription(btnId, checked);
        }
    };

    /**
     * Attaches the listener to every button listed in CHANNEL_TO_BUTTON_MAPPING; ids with no view
     * in this layout are skipped.
     */
    private void addSwitchListeners(View view) {
        for (int id : PushUtils.CHANNEL_TO_BUTTON_MAPPING.values()) {
            CompoundButton btn = (CompoundButton) view.findViewById(id);
            if (btn != null) {
                btn.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    /* Helpers:
     ___________________________________________________________________________________________________________________*/

    private void displayProperSwitch(View view,
                                     String jackpotText,
                                     BiDiMap<String, Integer> biDiMap,
                                     BiDiMap<String, String> textToChannel) {
        // Hides all switches of one game, then shows only the one for jackpotText. Its checked
        // state comes from the stored subscription of the channel that textToChannel maps the text
        // to.
        for (int id : biDiMap.values()) {
            CompoundButton button = (CompoundButton) view.findViewById(id);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
        // Unlike the loop above, there is no null check here, so jackpotText must map to a button
        // that exists in the view.
        CompoundButton button = (CompoundButton) view.findViewById(biDiMap.get(jackpotText));
        button.setVisibility(View.VISIBLE);
        // Set without the listener, so showing a switch never sends a subscription change.
        setButtonStateWithoutListener(button, PushUtils.getChannelSubscription(textToChannel.get(jackpotText)));
    }

    /**
     * Undoes a failed toggle by setting the opposite of the requested state. For example, turning
     * a switch on sends subscribed = true; on error the switch is set back to unchecked. Nothing
     * happens if the view or the button is gone.
     */
    private void resetButtonState(int btnId, boolean subscribed) {
        if (getView() != null && getView().findViewById(btnId) != null) {
            setButtonStateWithoutListener(((CompoundButton) getView().findViewById(btnId)), !subscribed);
        }
    }

    /**
     * Detaches the listener, sets the state and attaches it again. Without this, setChecked would
     * fire onCheckedChanged and start a request.
     */
    private void setButtonStateWithoutListener(CompoundButton button, boolean selected) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(selected);
        button.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Counterpart of updateSubscription's start steps: makes the switches clickable again and ends
     * the loading state for UPDATE_TASK_ID.
     */
    private void setLoadingFinished() {
        setSwitchesClickable(true);
        loadingObserver.loadingFinished(UPDATE_TASK_ID);
    }

    /**
     * While a change is pending, the switches are made unclickable so no second request can start
     * by tapping.
     */
    private void setSwitchesClickable(boolean clickable) {
        Collection<Integer> idCollection = PushUtils.CHANNEL_TO_BUTTON_MAPPING.values();
        View view = getView();
        if (view != null) {
            for (int id : idCollection) {
                View button = view.findViewById(id);
                if (button != null) {
                    button.setClickable(clickable);
                }
            }
        }
    }

    private void setUpAlarmSwitches() {
        setUpLottoAlarmSwitch();
        setUpEjpAlarmSwitch();
    }

    /**
     * Resolves the channel in three steps: shown text → button id → channel through the reverse
     * mapping → stored subscription. setChecked is used directly, because at this point in
     * onViewCreated no listener is attached yet.
     */
    private void setUpEjpAlarmSwitch() {
        View view = getView();
        if (view != null) {
            int btnId = PushUtils.EJP_JACKPOT_TO_BUTTON_ID_MAPPING.get(ejpAlarmTV.getText().toString());
            CompoundButton btn = (CompoundButton) view.findViewById(btnId);
            btn.setChecked(PushUtils.getChannelSubscription(PushUtils.CHANNEL_TO_BUTTON_MAPPING.getReverse(btnId)));
            btn.setVisibility(View.VISIBLE);
        }
    }

    private void setUpLottoAlarmSwitch() {
        View view = getView();
        if (view != null) {
            int btnId = PushUtils.LOTTO_JACKPOT_TO_BUTTON_ID_MAPPING.get(l6of49AlarmTV.getText().toString());
            CompoundButton btn = (CompoundButton) view.findViewById(btnId);
            btn.setChecked(PushUtils.getChannelSubscription(PushUtils.CHANNEL_TO_BUTTON_MAPPING.getReverse(btnId)));
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs every mapped switch with its stored channel subscription without firing requests. It
     * runs from onResume, so state changed elsewhere shows up when the screen returns.
     */
    private void setUpSwitchStates() {
        Collection<Integer> idCollection = PushUtils.CHANNEL_TO_BUTTON_MAPPING.values();
        View view = getView();
        if (view != null) {
            for (int id : idCollection) {
                CompoundButton button = (CompoundButton) view.findViewById(id);
                if (button != null) {
                    setButtonStateWithoutListener(button, PushUtils.getChannelSubscription(PushUtils
                            .CHANNEL_TO_BUTTON_MAPPING.getReverse(id)));
                }
            }
        }
    }

    /**
     * Keeps one toast and only replaces its text, so repeated calls update the message instead of
     * showing several toasts.
     */
    private void showInfoToast(int stringId) {
        Context context = Lotto24Application.getStaticApplicationContext();
        if (infoToast == null) {
            infoToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        infoToast.setText(context.getString(stringId));
        infoToast.show();
    }

    /**
     * Registers and starts the loader, then disables the switches before the request is issued.
     * The SimpleSubscriptionObserver callbacks undo both steps.
     */
    private void updateSubscription(int btnId, boolean subscribed) {
        loadingObserver.addLoaderId(UPDATE_TASK_ID);
        loadingObserver.loadingStarted(UPDATE_TASK_ID, false);
        setSwitchesClickable(false);
        // The change runs on the io scheduler and reports on the main thread, because the
        // callbacks touch views. The Subscription is stored so onPause can cancel it.
        subscription = pushController.changeChannelSubscription(btnId, subscribed).subscribeOn(Schedulers.io
                ()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriptionObserver(btnId,
                                                                                                      subscribed));
    }


    /* Simple Observer:
      __________________________________________________________________________________________________________________*/
    private class SimpleSubscriptionObserver extends SimpleObserver<Void> {
        /**
         * Button and requested state of this request, kept so onError can revert exactly this
         * switch.
         */
        private final int     btnId;
        private final boolean subscribed;

        public SimpleSubscriptionObserver(int btnId, boolean subscribed) {
            this.btnId = btnId;
            this.subscribed = subscribed;
        }

        @Override
        public void onCompleted() {
            setLoadingFinished();
        }

        /**
         * Reverts the switch before re-enabling the switches, so the user sees the old state as
         * soon as they can tap again.
         */
        @Override
        public void onError(Throwable e) {
            resetButtonState(btnId, subscribed);
            setLoadingFinished();
        }
    }
}
