/*
 * Ties the jackpot hunter and subscription toggles on a ticket screen to the shared JackpotHunter
 * item for one game type. The constructor looks up that item; if it has no config yet,
 * JackpotConfigurationLoader is asked to load one, and the item is looked up again on success.
 * Click handlers check the network and the config before changing any toggle. Choosing hunter or
 * subscription clears the views registered through addViewsToToggle or
 * addViewsToToggleForSubscription and unticks ticketDuration. The subscription choice arrives as a
 * JackpotSubscriptionChosenEvent on the default EventBus. That is why the controller registers in
 * the constructor and in init, and unregisters in onPause.
 */
package de.brareza.app.jackpot;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import de.greenrobot.event.EventBus;
import de.brareza.app.R;
import de.brareza.app.jackpot.models.Hunter;
import de.brareza.app.jackpot.models.JackpotConfig;
import de.brareza.app.jackpot.models.Subscription;
import de.brareza.app.jackpot.remote.JackpotConfigurationLoader;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.network.ConnectionManager;
import de.brareza.app.views.CheckableButton;

public class JackpotController {
    private static final String TAG = JackpotController.class.getSimpleName();

    private FragmentActivity activity;
    /**
     * Level from the last confirmed subscription dialog. It is 0 until then, and -1 if OK was
     * pressed with no option checked.
     */
    private int threshold;

    /**
     * Invoked only when a hunter click leaves the hunter toggle checked.
     */
    public abstract static class JackpotHunterChosenCallback {
        public abstract void onItemChosen();
    }

    private CheckableButton ticketDuration;
    private CheckableButton chkHunter;
    private Hunter hunter;
    private CheckableButton chkSubscription;
    private Subscription subscription;
    private ConnectionManager connectionManager;
    private JackpotHunter.Item item;
    private JackpotHunterChosenCallback callback;
    private JackpotHunter.Type type;

    private Checkable[] toggleViews;
    private Checkable[] toggleSubscriptionViews;

    public static JackpotController build(final FragmentActivity activity, final ViewGroup parent,
            JackpotHunter.Type type, JackpotHunterChosenCallback callback) {
        return new JackpotController(activity, parent, type, callback);
    }

    /**
     * The hunter button is looked up under parent, while ticketDuration is looked up in the whole
     * activity. Registering with EventBus here lets events arrive even before init is called.
     */
    private JackpotController(final FragmentActivity activity, final ViewGroup parent,
            JackpotHunter.Type type, JackpotHunterChosenCallback callback) {
        this.activity = activity;
        chkHunter = (CheckableButton) parent.findViewById(R.id.jackpot_hunter_check);
        ticketDuration = (CheckableButton) activity.findViewById(R.id.ticketDurationCheck);
        this.type = type;
        this.callback = callback;
        connectionManager = ConnectionManager.getInstance(activity);
        item = JackpotHunter.getInstance().getJackpotForType(type);
        EventBus.getDefault().register(this);
        // Without a config, hunter stays null and a load is started. The hunter click handler
        // fills hunter from the item later.
        if (item.getConfig() != null) {
            hunter = item.getConfig().getHunter();
        } else {
            loadJackpotConfig();
        }
    }

    /**
     * Replaces any earlier array instead of adding to it. A null array is ignored and the previous
     * one is kept.
     */
    public void addViewsToToggle(Checkable... views) {
        if (views != null) {
            this.toggleViews = views;
        }
    }

    public void addViewsToToggleForSubscription(Checkable... views) {
        if (views != null) {
            this.toggleSubscriptionViews = views;
        }
    }

    public int getJackpotThreshold() {
        return threshold;
    }

    /**
     * Registers again after onPause so subscription events reach the controller once more. The
     * isRegistered check avoids registering twice.
     */
    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!"lite".equalsIgnoreCase("lite") && chkHunter != null) {
            initJackpotHunter();
        }
    }

    public Boolean isHunterChecked() {
        return chkHunter.isChecked();
    }

    /**
     * Before any subscription config is cached, the check state is returned as is. Once it is
     * cached, a disabled subscription reports false even when its box is checked.
     */
    public Boolean isSubscriptionChecked() {
        if (subscription == null) {
            return chkSubscription.isChecked();
        } else if (chkSubscription != null && subscription.isEnabled()) {
            return chkSubscription.isChecked();
        } else {
            return false;
        }
    }

    /**
     * A cancel unticks a checked subscription. Otherwise the subscription is ticked, the other
     * registered views are cleared, and hunter and ticket duration are unticked, so only one of
     * these options stays selected. The chosen level is then stored.
     */
    public void onEvent(JackpotSubscriptionChosenEvent event) {
        if (event.isCanceled() && chkSubscription.isChecked()) {
            chkSubscription.toggle();
        } else {
            if (!chkSubscription.isChecked()) {
                chkSubscription.toggle();
                resetCheckedViews(true);
            }
            if (chkHunter.isChecked()) {
                chkHunter.toggle();
            }
            if (ticketDuration.isChecked()) {
                // ticketDuration is switched off through its own click handler rather than toggle,
                // so anything that handler does on a click also runs.
                ticketDuration.onClick(ticketDuration);
            }
            threshold = event.getThreshold();
            AppLog.d(TAG, "chosen subscription option: " + event.getThreshold());
        }
    }

    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    public void resetJackpotFields() {
        if (chkHunter.isChecked()) {
            chkHunter.setChecked(false);
        }
    }

    public void resetJackpotSubscription() {

    }

    /**
     * With a hunter config, the dialog explains the limit; for example, a limit of 20 is formatted
     * into the message text. Without a config, a connection dialog is shown and another config
     * load is started.
     */
    private void handleJackpotHunterDisabledClicked() {
        if (item.getConfig() != null && item.getConfig().getHunter() != null) {
            if (hunter == null) {
                hunter = item.getConfig().getHunter();
            }
            int limit = hunter.getLimit();
            DialogUtils.displayLottoDialogWithTitle(activity,
                    activity.getString(R.string.dialog_jackpot_hunter_title),
                    String.format(activity.getString(R.string.dialog_jackpot_hunter_message), limit),
                    null);
        } else {
            showNoInternetConnectionDialog();
            loadJackpotConfig();
        }
    }

    /**
     * ticketDuration is only turned off when the hunter is about to become checked. Checking the
     * hunter clears toggleViews, but not the subscription views, and then notifies the callback.
     * Unchecking the hunter does neither.
     */
    private void handleJackpotHunterEnabledClicked() {
        if (!chkHunter.isChecked() && ticketDuration.isChecked()) {
            ticketDuration.onClick(ticketDuration);
        }
        chkHunter.toggle();
        if (chkHunter.isChecked()) {
            resetCheckedViews(false);
            callback.onItemChosen();
        }
    }

    /**
     * When offline, a checked subscription is unticked. When a subscription config exists, a
     * checked box is unticked and an unchecked one opens the level dialog; the answer arrives
     * later in onEvent. Without a config, a load is started.
     */
    private void handleJackpotSubscriptionClicked() {
        if (!connectionManager.isNetworkConnected()) {
            showNoInternetConnectionDialog();
            if (chkSubscription.isChecked()) {
                chkSubscription.toggle();
            }
        } else if (item.getConfig() != null && item.getConfig().getSubscription() != null) {
            if (subscription == null) {
                // Cached once, then passed to the dialog and consulted by isSubscriptionChecked.
                subscription = item.getConfig().getSubscription();
            }
            if (chkSubscription.isChecked()) {
                chkSubscription.toggle();
            } else {
                showJackpotSubscriptionDialog();
            }
        } else {
            showNoInternetConnectionDialog();
            loadJackpotConfig();
        }
    }

    /**
     * isHunterActive is read again on every click, so a jackpot size or config set after this
     * point counts. The logged value is only the state at setup.
     */
    private void initJackpotHunter() {
        boolean huntingIsEnabled = item.isHunterActive();
        AppLog.d(TAG, "hunting jackpot is enabled => " + huntingIsEnabled);
        chkHunter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connectionManager.isNetworkConnected()) {
                    showNoInternetConnectionDialog();
                    if (chkHunter.isChecked()) {
                        chkHunter.toggle();
                    }
                } else if (item != null && item.isHunterActive()) {
                    handleJackpotHunterEnabledClicked();
                } else {
                    handleJackpotHunterDisabledClicked();
                }
            }
        });
    }

    /**
     * For EuroJackpot, the parent of the subscription toggle is hidden and no click handler is
     * attached.
     */
    private void initJackpotSubscription() {
        if (item != null && item.getType() == JackpotHunter.Type.EuroJackpot) {
            ((ViewGroup) chkSubscription.getParent()).setVisibility(View.GONE);
        } else {
            chkSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleJackpotSubscriptionClicked();
                }
            });
        }
    }

    /**
     * A failure is ignored. On success, the item is fetched again for the same type, so later
     * clicks see its config.
     */
    private void loadJackpotConfig() {
        JackpotConfigurationLoader.getInstance(activity).loadJackpotConfig(new JackpotConfigurationLoader.Callback<JackpotConfig>() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(JackpotConfig response) {
                item = JackpotHunter.getInstance().getJackpotForType(type);
            }
        });

    }

    /**
     * A hunter choice clears only toggleViews. A subscription choice clears both arrays.
     */
    private void resetCheckedViews(boolean isSubscription) {
        if (isSubscription) {
            JackpotController.this.resetCheckedViewsGeneral(toggleSubscriptionViews);
        }
        JackpotController.this.resetCheckedViewsGeneral(toggleViews);
    }

    /**
     * Only views that are checked are changed. A null array, as before addViewsToToggle is called,
     * is skipped.
     */
    private void resetCheckedViewsGeneral(Checkable[] toggleViews) {
        if (toggleViews != null) {
            for (Checkable view : toggleViews) {
                if (view.isChecked()) {
                    view.setChecked(false);
                }
            }
        }
    }


    /**
     * The cached subscription goes in as a serializable argument. The dialog hides its options if
     * the subscription is null or has no limits.
     */
    private void showJackpotSubscriptionDialog() {
        FragmentManager fm = activity.getSupportFragmentManager();
        JackpotSubscriptionDialog dialog = new JackpotSubscriptionDialog();
        Bundle args = new Bundle();
        args.putSerializable(JackpotSubscriptionDialog.KEY_SUBSCRIPTION, subscription);
        dialog.setArguments(args);
        dialog.show(fm, JackpotSubscriptionDialog.TAG);
    }

    private void showNoInternetConnectionDialog() {
        DialogUtils.displayLottoDialog(activity, activity.getString(R.string.network_error_handling_popup_title), null);
    }
}
