package de.brareza.app.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.greenrobot.event.EventBus;
import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.events.LottoPushEvent;
import de.brareza.app.fragments.Lotto24Fragment;
import de.brareza.app.fragments.Lotto24FragmentManager;
import de.brareza.app.fragments.NotificationDialogFragment;
import de.brareza.app.tasks.LoginTask;
import de.brareza.app.uri.handlers.Lotto24UriHandler;
import de.brareza.app.utilities.ApptentiveActivityHelper;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.views.MenuItemContainer;

/**
 * Base of every activity: holds the native action bar, the loading observer shared by the
 * activity's fragments, the screen manager, and the single view on the right of the action bar;
 * shows the pushes that arrive while it is in front.
 */
public class LottoActivity extends FragmentActivity implements Lotto24Fragment.onNetworkStatusChanged {
    private static final String TAG = LottoActivity.class.getSimpleName();

    private static final String TITLE_EXTRA = "title.extra";
    private static final String SUBTITLE_EXTRA = "subtitle.extra";
    private static final String NOTIFICATION_DIALOG_TAG = "notification";

    protected ActionBar actionBar;

    private LoadingObserver loadingObserver;
    private Lotto24FragmentManager lotto24FragmentManager;

    private View rightMenuItemView;
    private boolean rightMenuItemViewVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments restored by super.onCreate clear the loading observer when they attach.
        loadingObserver = new LoadingObserver();
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        lotto24FragmentManager = new Lotto24FragmentManager(this, getSupportFragmentManager());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApptentiveActivityHelper.LottoActivity_onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Lotto24Application) getApplication()).registerActiveActivity();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((Lotto24Application) getApplication()).unRegisterActiveActivity();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A push for a subscribed channel that arrived while the app is shown.
     */
    public void onEventMainThread(LottoPushEvent event) {
        showNotificationDialog(event.getTitle(), event.getContent(), event.getUrl());
    }

    /**
     * With a link the dialog offers to open it: an app URI opens its screen here, any other link
     * the browser.
     */
    protected void showNotificationDialog(String title, String text, final String url) {
        boolean hasLink = url != null && !url.isEmpty();
        NotificationDialogFragment dialog = NotificationDialogFragment.newInstance(
                hasLink ? NotificationDialogFragment.TYPE_TWO_BUTTONS : NotificationDialogFragment.TYPE_ONE_BUTTON, title, text);
        if (hasLink) {
            dialog.setGoToOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (url.startsWith("de.brareza.app")) {
                        Lotto24UriHandler.getInstance().handleUri(Uri.parse(url), LottoActivity.this, null);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            });
        }
        dialog.show(getSupportFragmentManager(), NOTIFICATION_DIALOG_TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApptentiveActivityHelper.LottoActivity_onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ApptentiveActivityHelper.LottoActivity_onWindowFocusChanged(this, hasFocus);
    }

    /**
     * Results of requests started by the activity itself (e.g. the log-in screen opened from a web
     * page) go on to the current screen; fragment requests are routed by the support library.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Lotto24Fragment current = lotto24FragmentManager.getCurrentFragment();
        if ((requestCode >> 16) == 0 && current != null && current.isAdded()) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (rightMenuItemView != null) {
            MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.CATEGORY_SECONDARY, "");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemContainer container = new MenuItemContainer(this);
            container.addView(rightMenuItemView);
            item.setActionView(container);
            item.setVisible(rightMenuItemViewVisible);
        }
        return true;
    }

    /**
     * Status codes: 0 a screen is offline, 1 and 2 a web page failed on a top or sub screen, 3 the
     * home screen is offline.
     */
    @Override
    public void onNetworkStatusChanged(int status) {
        AppLog.d(TAG, "network status: " + status);
        if (!isFinishing()) {
            DialogUtils.displayLottoDialog(this, getString(R.string.network_error_handling_popup_title));
        }
    }

    public LoadingObserver getLoadingObserver() {
        return loadingObserver;
    }

    public Lotto24FragmentManager getLotto24FragmentManager() {
        return lotto24FragmentManager;
    }

    /**
     * Back to the title and subtitle the activity was started with, else the app name.
     */
    public void resetTitle() {
        String title = getIntent().getStringExtra(TITLE_EXTRA);
        setTitle(title != null ? title : getString(R.string.app_name));
        setSubtitle(getIntent().getStringExtra(SUBTITLE_EXTRA));
    }

    /** To the action bar as in setSubtitle: once a screen titled the bar itself, the window title no longer does. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setSubtitle(String subtitle) {
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public void setSubtitle(int resId) {
        if (actionBar != null) {
            actionBar.setSubtitle(resId);
        }
    }

    public View getRightMenuItemView() {
        return rightMenuItemView;
    }

    /**
     * A null view clears the right item.
     */
    public void setRightMenuItemView(View view) {
        rightMenuItemView = view;
        invalidateOptionsMenu();
    }

    public void setRightMenuItemViewVisibility(boolean visible) {
        rightMenuItemViewVisible = visible;
        invalidateOptionsMenu();
    }

    public void triggerLogin(LoginTask.LoginTaskListener listener) {
        new LoginTask(this, listener).execute();
    }
}
