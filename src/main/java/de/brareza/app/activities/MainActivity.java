package de.brareza.app.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.brareza.app.BuildConfig;
import de.brareza.app.R;
import de.brareza.app.fragments.OldVersionDialogFragment;
import de.brareza.app.jackpot.remote.JackpotConfigurationLoader;
import de.brareza.app.models.VersionCheck;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.models.navigation.LottoMenuItem;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.uri.handlers.Lotto24UriHandler;
import de.brareza.app.utilities.LottoIntentHelper;
import de.brareza.app.utilities.NavigationDrawerLoadingStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: shows the home screen and the navigation drawer, checks on start whether a newer
 * app version exists, and shows the push whose notification opened it.
 */
public class MainActivity extends LottoActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int VERSION_CHECK_LOADER = 37;
    private static final String OLD_VERSION_DIALOG_TAG = "old_version";

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MainMenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerList = (ListView) findViewById(R.id.main_drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerList);
                Lotto24UriHandler.getInstance().handleUri(Uri.parse(menuAdapter.getItem(position).getUrl()), MainActivity.this, null);
            }
        });
        NavigationDrawerLoadingStrategy.load(this, this);

        // The app's name as logo, shown only on the home screen, which switches the custom view on
        TextView logo = new TextView(this);
        logo.setText(R.string.app_name);
        logo.setTextSize(20);
        logo.setTypeface(Typeface.DEFAULT_BOLD);
        logo.setTextColor(Color.WHITE);
        logo.setGravity(Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(logo);
        actionBar.setHomeButtonEnabled(true);

        if (savedInstanceState == null) {
            getLotto24FragmentManager().showScreen(Lotto24Screen.HOME);
        }
        JackpotConfigurationLoader.getInstance(this).loadJackpotConfig();
        // A fresh start checks; a rotation only reconnects to a check still running.
        if (savedInstanceState == null || getSupportLoaderManager().getLoader(VERSION_CHECK_LOADER) != null) {
            getSupportLoaderManager().initLoader(VERSION_CHECK_LOADER, null, this);
        }
        showPushFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPushFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = UserInfo.getInstance();
        if (userInfo.getCookie() == null) {
            updateUserDataInAdapter(getString(R.string.log_in), Lotto24Screen.LOGIN_REGISTER, false);
        } else if (userInfo.hasData()) {
            updateUserDataInAdapter(userInfo.getName() + " " + userInfo.getSurname(), Lotto24Screen.PROFILE, true);
        } else {
            updateUserDataInAdapter(getString(R.string.profile_screen_title), Lotto24Screen.PROFILE, true);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getLotto24FragmentManager().getBackStackCount() > 0) {
            getLotto24FragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Points the drawer's log-in row at the given label and screen (log-in or profile).
     */
    public void updateUserDataInAdapter(String label, Lotto24Screen screen, boolean loggedIn) {
        LottoMenuItem userItem = menuAdapter.getItemOfType(MainMenuAdapter.ItemType.USER_ITEM);
        userItem.setName(label);
        userItem.setUrl(new Lotto24UriBuilder().setAction(Lotto24UriAction.OPEN_NATIVE_VIEW)
                                               .addQueryParameter("name", screen.getName())
                                               .addQueryParameter("screen_mode_extra", Lotto24ScreenMode.TOP_SCREEN.getName())
                                               .build()
                                               .toString());
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The notification of a push started this activity with the push's title, text and link.
     */
    private void showPushFromIntent(Intent intent) {
        if (intent.hasExtra(LottoIntentHelper.DIALOG_TEXT)) {
            showNotificationDialog(intent.getStringExtra(LottoIntentHelper.DIALOG_TITLE),
                    intent.getStringExtra(LottoIntentHelper.DIALOG_TEXT), intent.getStringExtra(LottoIntentHelper.DIALOG_URL));
            intent.removeExtra(LottoIntentHelper.DIALOG_TEXT);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/" + LottoStorage.SimpleREST.VERSION_CHECK), null, null, null, null);
    }

    /**
     * Called at once with no loader by the drawer's loading strategy, and with the version check's
     * first answer, after which its loader goes: a later start or rotation gets no answer again.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader == null) {
            Map<Integer, LottoMenuItem> items = new HashMap<>();
            int last = NavigationDrawerLoadingStrategy.addHeaderItemsToDrawerList(this, items);
            LottoMenuItem userItem = new LottoMenuItem();
            userItem.setType(MainMenuAdapter.ItemType.USER_ITEM);
            items.put(last + 1, userItem);
            menuAdapter = new MainMenuAdapter(this, items);
            drawerList.setAdapter(menuAdapter);
        } else {
            VersionCheck versionCheck = VersionCheck.fromCursor(data);
            getSupportLoaderManager().destroyLoader(VERSION_CHECK_LOADER);
            if (versionCheck != null && versionCheck.getVersionCode() > BuildConfig.VERSION_CODE
                    && getSupportFragmentManager().findFragmentByTag(OLD_VERSION_DIALOG_TAG) == null) {
                OldVersionDialogFragment.newInstance(versionCheck.getVersionName(), null).show(getSupportFragmentManager(), OLD_VERSION_DIALOG_TAG);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
