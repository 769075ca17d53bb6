/*
 * Base class for the game tabs: each lists saved tickets in a grid whose first cell is a
 * placeholder that opens a new board. Subclasses pass in the layout, board screen name, game name,
 * loader ids, placeholder ticket and request code, and they supply the adapter and the loading of
 * a ticket by id. The loader ids are registered with the shared loading observer on attach and
 * again on each resume. onResume also resets the adapter to just the placeholder and
 * force-restarts every loader. onActivityCreated creates the adapter, binds it to the grid and
 * sends taps either to the board screen or to the ticket details screen.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.LuckyTicketDetailsActivity;
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.Ticket;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.log.L;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class GameTabFragment extends Lotto24Fragment implements LoadingObserver.OnLoadingFinishedListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String DATE_FORMAT_E_DD_MM_YYYY = "E, dd.MM.yyyy";
    public static final String ADD_TICKET_VIEW = "add ticket view";

    protected ClosedDrawInfo drawResults;

    /**
     * Loader ids that the observer tracks and that are force-restarted on every resume.
     */
    protected final int[] allLoaders;
    protected final String boardFragmentName;
    protected final String gameName;
    protected GridView grid;
    protected ArrayAdapter adapter;
    protected MenuItem loadingMenuItem;

    /**
     * Placeholder ticket put back into the emptied adapter on each resume, so it always sits at
     * position 0.
     */
    private final Ticket mock;
    private final int layoutId;
    /**
     * Request code used when the ticket details activity is started for a result.
     */
    private final int actionCode;

    /**
     * Starts one AsyncTask per row id; the id is copied into a final local because the cursor
     * moves on before the task runs. Tickets are added on the main thread in the order their loads
     * finish, so the grid order may differ from the cursor order, while the placeholder stays
     * first. The cursor is closed once all rows have been read.
     */
    protected void loadTicketList(Cursor cursor) {
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
            new AsyncTask<Void, Void, Ticket>() {
                @Override
                protected Ticket doInBackground(Void... params) {
                    return loadTicketFromCursor(id);
                }

                @Override
                protected void onPostExecute(Ticket ticket) {
                    adapter.add(ticket);
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
        cursor.close();
    }

    protected abstract Ticket loadTicketFromCursor(long id);

    abstract ArrayAdapter initAdapter();

    protected GameTabFragment(int layoutId, String boardFragmentName, String gameName, int[] allLoaders, Ticket mock,
            int actionCode) {
        this.layoutId = layoutId;
        this.boardFragmentName = boardFragmentName;
        this.gameName = gameName;
        this.allLoaders = allLoaders;
        this.mock = mock;
        this.actionCode = actionCode;
    }

    /**
     * Formats a date as weekday abbreviation plus day.month.year in German and puts it into the
     * draw_date_text string.
     */
    public String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_E_DD_MM_YYYY, Locale.GERMAN);
        return String.format(getString(R.string.draw_date_text), dateFormat.format(calendar.getTime()));
    }

    /**
     * Does nothing when there is no view, which happens when onCreateView had no container.
     * Otherwise it builds the adapter, which must exist before loads can add tickets, and
     * registers this fragment as the observer's listener with no overlay view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        if (v == null) {
            return;
        }

        adapter = initAdapter();

        grid = (GridView) v.findViewById(R.id.gridView);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the placeholder, recognised by its name, opens a new board; a tap on
                // any other cell opens that ticket's details.
                Ticket ticket = (Ticket) adapter.getItem(position);
                if (ticket.getName().equals(ADD_TICKET_VIEW)) {
                    openGameBoardFragment();
                } else {
                    openLuckyTicketDetailsScreen(ticket);
                }
            }
        });

        loadingObserver.setOverlayView(null);
        loadingObserver.setOnLoadingFinishedListener(this);
    }

    /**
     * Registers every loader id with the observer so that it can report when all of them are done;
     * setLoadingObserver clears and adds them again on each resume.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        for (int loaderId : allLoaders) {
            loadingObserver.addLoaderId(loaderId);
        }
    }

    /**
     * The loading item starts hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home_screen, menu);
        loadingMenuItem = menu.findItem(R.id.action_loading);
        if (loadingMenuItem != null) {
            loadingMenuItem.setVisible(false);
        }
    }

    /**
     * Returns null without a container; onActivityCreated checks for that and then skips its
     * setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // nothing to do here ...
    }

    /**
     * The order matters: the observer is reset before restartLoaders reports each loader as
     * started, and the adapter is emptied down to the placeholder before loads add tickets again.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLoadingObserver();
        if (adapter != null) {
            adapter.clear();
            adapter.add(mock);
        }
        restartLoaders(allLoaders, null, this, true, loadingObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Works only while the fragment is added, because getLoaderManager needs a host. Each loader
     * is reported as started to the observer before it is restarted. forceLoad makes it query
     * again even if a cursor is already loaded.
     */
    @Override
    public void restartLoaders(int[] loaders, Bundle bundle, LoaderManager.LoaderCallbacks callbacks,
            boolean useObserver, LoadingObserver observer) {
        L.d("Restarting loaders: " + Arrays.toString(loaders));
        if (isAdded()) {
            L.d("OK! Fragment is currently added.");
            for (int loader : loaders) {
                if (useObserver) {
                    observer.loadingStarted(loader, false);
                }
                getLoaderManager().restartLoader(loader, bundle, callbacks).forceLoad();
            }
        } else {
            L.e("BAD! Fragment is currently not added.");
        }
    }

    /**
     * Opens the board screen through LottoSubactivity. The target is a URI with the native-view
     * action, the board fragment name and sub-screen mode, passed as the "url.extra" string.
     */
    protected void openGameBoardFragment() {
        Intent openIntent = new Intent(getActivity(), LottoSubactivity.class);
        Bundle bundle = new Bundle();

        Lotto24UriBuilder uriBuilder = new Lotto24UriBuilder();
        uriBuilder.setAction(Lotto24UriAction.OPEN_NATIVE_VIEW);
        uriBuilder.addQueryParameter("name", boardFragmentName);
        uriBuilder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());

        bundle.putString("url.extra", uriBuilder.build().toString());

        openIntent.putExtras(bundle);
        startActivity(openIntent);
    }

    /**
     * Passes the ticket id, game name and sub-screen mode. The activity is started from the first
     * fragment in the fragment manager's list, so that fragment receives the result under
     * actionCode.
     */
    protected void openLuckyTicketDetailsScreen(Ticket ticket) {
        Bundle bundle = new Bundle();
        bundle.putLong("ticket_id", ticket.getId());
        bundle.putString("GAME_NAME", this.gameName);
        bundle.putString("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());

        Intent intent = new Intent(Lotto24Application.getStaticApplicationContext(), LuckyTicketDetailsActivity.class);
        intent.putExtras(bundle);

        ((Fragment) getFragmentManager().getFragments().get(0)).startActivityForResult(intent, this.actionCode);
    }

    /**
     * Empties the observer, then registers this fragment as the listener and every loader id
     * again, so each resume starts with a fresh set of tracked loaders.
     */
    private void setLoadingObserver() {
        loadingObserver.clear();
        loadingObserver.setOnLoadingFinishedListener(this);
        for (int loaderId : allLoaders) {
            loadingObserver.addLoaderId(loaderId);
        }
    }
}
