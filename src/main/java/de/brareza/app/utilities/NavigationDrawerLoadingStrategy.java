/*
 * Supplies the fixed entries at the top of the navigation drawer and completes drawer loading at
 * once. Each entry is a LottoMenuItem whose URL is built with Lotto24UriBuilder and the
 * OPEN_NATIVE_VIEW action, and that URL names the native screen to open.
 */
package de.brareza.app.utilities;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import de.brareza.app.R;
import de.brareza.app.activities.MainMenuAdapter;
import de.brareza.app.models.navigation.LottoMenuItem;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;

import java.util.Map;

public class NavigationDrawerLoadingStrategy {
    /**
     * Puts the home item under key 0 and the push settings item under key 1, replacing whatever
     * was stored at those keys. Returns 1, which is the key of the last item put, not the number
     * of items.
     */
    public static int addHeaderItemsToDrawerList(Context context, Map<Integer, LottoMenuItem> items) {
        int i = 0;
        items.put(i++, createHomeMenuItem(context));
        items.put(i, createPushSettingsItem(context));
        return i;
    }

    /**
     * Calls onLoadFinished right away with a null loader and a null cursor, without using the
     * activity or a LoaderManager, so the callback must accept null arguments.
     */
    public static void load(FragmentActivity activity, LoaderManager.LoaderCallbacks<Cursor> callback) {
        callback.onLoadFinished(null, null);
    }

    /**
     * The name query parameter of the URL selects the HOME screen.
     */
    private static LottoMenuItem createHomeMenuItem(Context context) {
        LottoMenuItem lottoMenuItem = new LottoMenuItem();
        lottoMenuItem.setName(context.getString(R.string.home_button_label));
        lottoMenuItem.setType(MainMenuAdapter.ItemType.HOME_ITEM);
        lottoMenuItem.setIconId(R.drawable.icon_home);
        String url = new Lotto24UriBuilder().setAction(Lotto24UriAction.OPEN_NATIVE_VIEW)
                                            .addQueryParameter("name", Lotto24Screen.HOME.getName())
                                            .build()
                                            .toString();
        lottoMenuItem.setUrl(url);
        return lottoMenuItem;
    }

    /**
     * Uses the same HOME_ITEM type as the home entry and sets no icon. The URL asks for the
     * PUSH_NOTIFICATIONS screen with screen_mode_extra set to TOP_SCREEN.
     */
    private static LottoMenuItem createPushSettingsItem(Context context) {
        LottoMenuItem lottoMenuItem = new LottoMenuItem();
        lottoMenuItem.setName(context.getString(R.string.push_settings));
        lottoMenuItem.setType(MainMenuAdapter.ItemType.HOME_ITEM);

        String url = new Lotto24UriBuilder().setAction(Lotto24UriAction.OPEN_NATIVE_VIEW)
                                            .addQueryParameter("name", Lotto24Screen.PUSH_NOTIFICATIONS.getName())
                                            .addQueryParameter("screen_mode_extra", Lotto24ScreenMode.TOP_SCREEN.getName())
                                            .build()
                                            .toString();
        lottoMenuItem.setUrl(url);
        return lottoMenuItem;
    }
}
