/*
 * Builds a home screen that shows the next draw, the jackpot and the latest results for three
 * games, plus an optional voucher teaser. On each resume it restarts eight cursor loaders against
 * a content provider. onLoadFinished parses each cursor either into a field or straight into a
 * results panel, then reports the loader id to the shared loadingObserver. When the observer's
 * finished callback reports success, the stored fields are pushed into the game panels and
 * countdown timers start toward each cut-off; click listeners are attached after every completed
 * load. A timer that runs out restarts only its own game's loaders, and all timers are cancelled
 * on pause and on stop.
 */
package de.brareza.app.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.animation.PhoneTeaser;
import de.brareza.app.animation.TabletTeaser;
import de.brareza.app.animation.TeaserAnimation;
import de.brareza.app.jackpot.JackpotHunter;
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.DrawInfo;
import de.brareza.app.models.games.Jackpot;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Product;
import de.brareza.app.models.games.prices.VoucherModel;
import de.brareza.app.models.games.prices.VoucherTeaserModel;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.models.teaser.TeaserInfo;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.builders.QuickTippParamsBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.DrawingCountdownTimer;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.QuickTippStrategy;
import de.brareza.app.utilities.TextUtils;
import de.brareza.app.utilities.TypefaceHelper;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.network.ConnectionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as both the fragment and its own loader callbacks: it creates the CursorLoaders for its ids
 * and consumes their cursors, so every loader id needs a matching case in both onCreateLoader and
 * onLoadFinished.
 */
public class HomeScreenFragment extends Lotto24Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = HomeScreenFragment.class.getSimpleName();

    /**
     * Loader ids. Each one selects one content URI in onCreateLoader and one parsing branch in
     * onLoadFinished, and all eight are registered with the loading observer in onAttach. Because
     * they serve as switch case labels, they must stay distinct.
     */
    private static final int LOTTO_RESULT = 256;
    private static final int NEXT_DRAW_LOTTO = 257;
    private static final int LOTTO_JACKPOT = 258;
    private static final int EURO_JACKPOT_RESULT = 512;
    private static final int NEXT_DRAW_EURO_JAKCPOT = 513;
    private static final int EURO_JACKPOT = 514;
    private static final int GLUCKSSPIRALE_NEXT_DRAW = 515;
    private static final int VOUCHER = 768;
    /**
     * Latest parsed loader results, overwritten by onLoadFinished on every load. setGameDetails,
     * setGluecksSpiraleDetails and initVoucherTeaser read them after loading finishes, and each of
     * them treats a null value as missing data.
     */
    private Jackpot lottoJackpot;
    private Jackpot euroJackpot;
    private DrawInfo lottoDrawInfo;
    private DrawInfo euroDrawInfo;
    private DrawInfo glsDrawInfo;
    private VoucherModel voucher;
    /**
     * Read from a boolean resource in onAttach. When it is true, no teaser animation is ever
     * created, which is why every use of teaserAnimation also checks this flag or the field for
     * null.
     */
    private boolean isLiteVersion;
    /**
     * One countdown per game panel, so LOTTO and LOTTO_SMALL share draw data but not a timer. A
     * field is null whenever no timer runs for that product, and stopTimerForGame relies on that.
     */
    private DrawingCountdownTimer lottoTimer;
    private DrawingCountdownTimer lottoSmallTimer;
    private DrawingCountdownTimer eurojackpotTimer;
    private DrawingCountdownTimer gluecksSpiraleTimer;

    /**
     * Opens the Lotto results in a sub-screen web view. The built URI carries the open-web-view
     * action plus content and screen-mode query parameters, and it reaches LottoSubactivity as a
     * string extra.
     */
    private final View.OnClickListener clickOnResultsOfLottoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent game = new Intent(getActivity(), LottoSubactivity.class);
            Bundle bundle = new Bundle();
            Lotto24UriBuilder uriBuilder = new Lotto24UriBuilder();
            uriBuilder.setAction(Lotto24UriAction.OPEN_WEB_VIEW);
            uriBuilder.addQueryParameter("content", Lotto24Screen.LOTTO6OF49_ERGEB.getName());
            uriBuilder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());

            Uri uri = uriBuilder.build();
            AppLog.d(TAG, "URI to open is: " + uri);
            bundle.putString("url.extra", uriBuilder.build().toString());
            game.putExtras(bundle);
            startActivity(game);
        }
    };

    /**
     * Quick Tipp attributes
     */
    private QuickTippStrategy quickTippStrategy = new QuickTippStrategy(this);

    /**
     * Loader subsets restarted when one game's countdown ends, so that only that game's next draw
     * and jackpot are reloaded. allLoaders is the full set, registered in onAttach and restarted
     * in onResume.
     */
    private final int[] lottoGameLoaders = new int[]{NEXT_DRAW_LOTTO, LOTTO_JACKPOT};
    private final int[] euroJackpotGameloaders = new int[]{NEXT_DRAW_EURO_JAKCPOT, EURO_JACKPOT};
    private final int[] allLoaders = new int[]{LOTTO_RESULT, NEXT_DRAW_LOTTO, LOTTO_JACKPOT, EURO_JACKPOT_RESULT, NEXT_DRAW_EURO_JAKCPOT, EURO_JACKPOT, GLUCKSSPIRALE_NEXT_DRAW, VOUCHER};
    private TeaserAnimation teaserAnimation;
    /**
     * Set in onAttach, which runs before onCreateView. That order is what lets the tablet teaser
     * and the small Lotto panel be chosen from the right value.
     */
    private boolean isTablet = false;
    /**
     * The GLUCKSSPIRALE panel has only a next-draw loader; its jackpot text is a fixed string set
     * in setGluecksSpiraleDetails.
     */
    private final int[] gluecksSpiraleGameloaders = new int[]{GLUCKSSPIRALE_NEXT_DRAW};


    /**
     * Teaser listeners open the native game screen with no voucher id. handleClickOnGameTeaser
     * detaches the listener from the tapped view before it starts the activity.
     */
    private final View.OnClickListener clickOnLotto6of49TeaserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickOnGameTeaser(R.id.lotto6aus49, Lotto24Screen.LOTTO6OF49, getString(R.string.game_name_lotto_6_of_49), v, null);
        }
    };

    private final View.OnClickListener clickOnEuroJackpotTeaserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickOnGameTeaser(R.id.eurojackpot, Lotto24Screen.EUROJACKPOT, getString(R.string.game_name_euro_jackpot), v, null);
        }
    };

    private final View.OnClickListener clickOnGluecksSpiraleTeaserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickOnGameTeaser(R.id.glucksSpiralle, Lotto24Screen.GLUCKSSPIRALE, getString(R.string.game_name_glucksspirale), v, null);
        }
    };

    /**
     * Same flow as the Lotto results listener, but it passes the Eurojackpot results content name.
     */
    private final View.OnClickListener clickOnResultsOfEuroJackpotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent game = new Intent(getActivity(), LottoSubactivity.class);
            Bundle bundle = new Bundle();
            Lotto24UriBuilder uriBuilder = new Lotto24UriBuilder();
            uriBuilder.setAction(Lotto24UriAction.OPEN_WEB_VIEW);
            uriBuilder.addQueryParameter("content", Lotto24Screen.EUROJACKPOT_ERGEB.getName());
            uriBuilder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());
            bundle.putString("url.extra", uriBuilder.build().toString());
            game.putExtras(bundle);
            startActivity(game);
        }
    };

    /**
     * The options menu must be enabled here for onCreateOptionsMenu to be called at all. The
     * observer gets the overlay and progress bar as soon as the view exists, and onResume assigns
     * them again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        if (getView() != null) {
            loadingObserver.setOverlayView(getView().findViewById(R.id.fadeOverlay));
            loadingObserver.setProgressBar((ProgressBar) getView().findViewById(R.id.loading_bar));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both flags must be known before onCreateView, which picks the teaser variant and decides
        // whether to style the small Lotto panel.
        isTablet = Utils.isTablet(getActivity());
        isLiteVersion = activity.getResources().getBoolean(R.bool.isLiteVersion);
        // Every loader id is registered with the observer, which onLoadFinished later notifies
        // once per id through loadingFinished.
        for (int loaderId : allLoaders) {
            loadingObserver.addLoaderId(loaderId);
        }
    }

    /**
     * Each id maps to a distinct numeric path segment appended to the SimpleREST content URI. No
     * projection, selection or sort order is passed, so the provider decides the columns. An
     * unknown id is logged and yields a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int type, Bundle bundle) {
        CursorLoader cursorLoader;
        switch (type) {
            case LOTTO_RESULT:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/2"), null, null, null, null);
                break;
            case NEXT_DRAW_LOTTO:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/10"), null, null, null, null);
                break;
            case LOTTO_JACKPOT:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/25"), null, null, null, null);
                break;
            case EURO_JACKPOT_RESULT:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/5"), null, null, null, null);
                break;

            case NEXT_DRAW_EURO_JAKCPOT:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/13"), null, null, null, null);
                break;
            case EURO_JACKPOT:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/26"), null, null, null, null);
                break;
            case GLUCKSSPIRALE_NEXT_DRAW:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/12"), null, null, null, null);
                break;
            case VOUCHER:
                cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/38"), null, null, null, null);
                break;
            default:
                L.d("null onCreateLoader)");
                cursorLoader = null;
        }
        return cursorLoader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_home_screen, menu);
    }

    /**
     * initTeaserAnimation and setFonts search the freshly inflated view rather than getView(),
     * because getView() still returns null while onCreateView runs. The small Lotto panel is
     * styled only on tablets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_screen, container, false);

        initTeaserAnimation(view);


        setFonts(view.findViewById(R.id.lotto6aus49));
        setFonts(view.findViewById(R.id.eurojackpot));
        setFonts(view.findViewById(R.id.glucksSpiralle));
        if (isTablet) {
            setFonts(view.findViewById(R.id.lotto_small));
        }

        return view;
    }

    /**
     * In the lite version teaserAnimation stays null, and the later null checks depend on that;
     * otherwise the teaser variant matches the device class.
     */
    private void initTeaserAnimation(View view) {
        if (!isLiteVersion) {
            if (isTablet) {
                teaserAnimation = new TabletTeaser();
            } else {
                teaserAnimation = new PhoneTeaser();
            }
            teaserAnimation.init(view);
        }
    }

    /**
     * All handling runs only while the fragment has a view. Each branch parses its cursor into a
     * model and closes it immediately. The result branches update their panel at once, while the
     * next-draw, jackpot and voucher branches only store fields that are displayed once the
     * observer reports completion.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (getView() != null) {
            switch (loader.getId()) {
                case LOTTO_RESULT:
                    ClosedDrawInfo infoLotto = ClosedDrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_LOTTO);
                    data.close();

                    // A null ClosedDrawInfo switches the panel to its no-results layout; otherwise
                    // the results layout is made visible and filled.
                    RelativeLayout resultlotto6of49 = (RelativeLayout) getView().findViewById(R.id.resultlotto6of49);

                    if (infoLotto != null) {
                        resultlotto6of49.findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
                        resultlotto6of49.findViewById(R.id.no_results_layout).setVisibility(View.INVISIBLE);
                        setResultsLotto6Of49Views(infoLotto);
                    } else {
                        setResultsNoConnection(resultlotto6of49, R.string.game_name_lotto_6_of_49);
                    }
                    break;
                case NEXT_DRAW_LOTTO:
                    DrawInfo lottoDrawInfo = DrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.NEXT_DRAW_LOTTO);
                    data.close();

                    // Stored even if the parse yields null. A failed reload therefore replaces
                    // earlier draw info, and setGameDetails then stops the timer and blanks the
                    // countdown.
                    this.lottoDrawInfo = lottoDrawInfo;
                    break;
                case LOTTO_JACKPOT:
                    Jackpot lottoJackpot = Jackpot.fromCursor(data, LottoStorage.SimpleRESTRequestType.JACKPOT_LOTTO);
                    data.close();

                    this.lottoJackpot = lottoJackpot;
                    // The shared jackpot holder is updated only when the jackpot has data; a
                    // failed load or "no jackpot" leaves its previous size in place.
                    if (Jackpot.isJackpotDataAvailible(lottoJackpot)) {
                        JackpotHunter.getInstance().getJackpotForType(JackpotHunter.Type.Lotto6aus49).setJackpotSize(lottoJackpot.getGk1());
                    }
                    break;
                case EURO_JACKPOT_RESULT:
                    ClosedDrawInfo info = ClosedDrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_EURO_JACKPOT);
                    data.close();

                    RelativeLayout resultEuroJackpot = (RelativeLayout) getView().findViewById(R.id.resulteurojackpot);

                    if (info != null) {
                        resultEuroJackpot.findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
                        resultEuroJackpot.findViewById(R.id.no_results_layout).setVisibility(View.INVISIBLE);
                        setResultsEuroJackpotViews(info);
                    } else {
                        setResultsNoConnection(resultEuroJackpot, R.string.game_name_euro_jackpot);
                    }
                    break;
                case NEXT_DRAW_EURO_JAKCPOT:
                    DrawInfo euroDrawInfo = DrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.NEXT_DRAW_EURO_JAKCPOT);
                    data.close();

                    this.euroDrawInfo = euroDrawInfo;
                    break;
                case EURO_JACKPOT:
                    Jackpot euroJackpot = Jackpot.fromCursor(data, LottoStorage.SimpleRESTRequestType.JACKPOT_EUROJACKPOT);
                    data.close();

                    this.euroJackpot = euroJackpot;
                    if (Jackpot.isJackpotDataAvailible(euroJackpot)) {
                        JackpotHunter.getInstance().getJackpotForType(JackpotHunter.Type.EuroJackpot).setJackpotSize(euroJackpot.getGk1());
                    }
                    break;
                case GLUCKSSPIRALE_NEXT_DRAW:
                    DrawInfo glsDrawInfo = DrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.NEXT_DRAW_GLUECKSSPIRALE);
                    data.close();
                    this.glsDrawInfo = glsDrawInfo;
                    break;
                // The voucher is only stored here; initVoucherTeaser hands it to TeaserInfo after
                // the whole load succeeds.
                case VOUCHER:
                    VoucherModel voucher = VoucherModel.fromCursor(data, LottoStorage.SimpleRESTRequestType.VOUCHER);
                    data.close();
                    this.voucher = voucher;
                    break;
                // An unexpected id still closes its cursor and still reports to the observer
                // below.
                default:
                    data.close();
                    break;
            }
            // Reported only after the field is stored, so anything the observer triggers from this
            // call already sees the new value.
            loadingObserver.loadingFinished(loader.getId());
        }
    }

    /**
     * Each cursor is closed inside onLoadFinished and no reference to it is kept, so a reset only
     * needs to log.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> homeLoader) {
        L.d("Resetting Loader cursor");
    }

    /**
     * Timers are cancelled so they neither update views nor restart loaders while the fragment is
     * paused. onResume reloads everything, and setGameDetails then starts fresh timers.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelCountDownTimers();
    }

    /**
     * Runs the full refresh cycle on every return to the screen: scroll to the top, reset the
     * teaser, prepare quick-tipp views, restart all loaders and show the loading bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            ScrollView sv = (ScrollView) getView().findViewById(R.id.home_main_view);
            sv.scrollTo(0, 0);
        }
        showBasketIcon();
        // Installs the finished listener and sets up the game views before the loaders restart, so
        // the first completion of this round already reaches the new listener.
        onLoadingObserverFinished();
        // Put back to its starting state here; initVoucherTeaser animates it again after a
        // successful load.
        if (!isLiteVersion && teaserAnimation != null) {
            teaserAnimation.resetTeaser();
        }
        quickTippStrategy.handleQuickTippHideButtonListener(quickTippStrategy.getLottoQuicktippViewSwitcher(),
                R.id.lotto6aus49);

        if (quickTippStrategy.getLottoSmallQuicktippViewSwitcher() != null) {
            quickTippStrategy.handleQuickTippHideButtonListener(quickTippStrategy.getLottoSmallQuicktippViewSwitcher(),
                    R.id.lotto_small);
        }
        quickTippStrategy.handleQuickTippHideButtonListener(quickTippStrategy.getEuroJackpotQuicktippViewSwitcher(),
                R.id.eurojackpot);
        loadingObserver.setOverlayView(getView().findViewById(R.id.fadeOverlay));
        loadingObserver.setProgressBar((ProgressBar) getView().findViewById(R.id.loading_bar));
        // Restarts every loader with a null argument bundle. The loading bar shown next is hidden
        // by the finished listener only when loading succeeds.
        restartLoaders(allLoaders, null, this, true, loadingObserver);
        getView().findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        quickTippStrategy.handleQuickTippsForNoNetwork();

        // The HOME event is sent on every resume, not only on the first display.
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.HOME);
    }

    /**
     * Applies the shared typeface to the three jackpot-area labels of one game panel; a null panel
     * is skipped.
     */
    private void setFonts(View gameView) {
        if (gameView != null) {
            TextView bottomJackpotLabel = (TextView) gameView.findViewById(R.id.text_current_jackpot);
            TypefaceHelper.getInstance(getActivity()).setFont(bottomJackpotLabel);
            TextView txtJackpot = (TextView) gameView.findViewById(R.id.current_jackpot);
            TypefaceHelper.getInstance(getActivity()).setFont(txtJackpot);
            TextView txtMillionaire = (TextView) gameView.findViewById(R.id.text_become_millionaire);
            TypefaceHelper.getInstance(getActivity()).setFont(txtMillionaire);
        }
    }

    /**
     * Cancelling again after onPause does nothing extra, because stopTimerForGame nulls each field
     * after cancelling it.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelCountDownTimers();
    }

    /**
     * Hides the title and logo and enables the custom action bar view; if the activity has no
     * action bar, nothing changes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * LOTTO and LOTTO_SMALL each have their own timer, so both are stopped.
     */
    private void cancelCountDownTimers() {
        stopTimerForGame(Product.LOTTO);
        stopTimerForGame(Product.LOTTO_SMALL);
        stopTimerForGame(Product.EURO_JACKPOT);
        stopTimerForGame(Product.GLUCKSSPIRALE);
    }

    /**
     * Turns the winning numbers into a map keyed by the view id of the slot that shows each value,
     * resolved by name through getIdentifier. NORMAL and EURO_NUMBER keep separate counters, so a
     * slot follows order within its type. For example, [NORMAL 4, EURO_NUMBER 2, NORMAL 9] gives
     * result_number_1→4, result_extra_number_1→2 and result_number_2→9. Other number types are
     * ignored.
     */
    private Map<Integer, Integer> createEuroJackpotMapFromList(List<de.brareza.app.models.games.Number> numbers) {
        Map<Integer, Integer> result = new HashMap<Integer, Integer>();
        int normalIndex = 1;
        int euroIndex = 1;
        for (de.brareza.app.models.games.Number number : numbers) {
            if (number.getNumberType() == NumberType.NORMAL) {
                result.put(getResources().getIdentifier("result_number_" + normalIndex, "id",
                        Lotto24Application.getStaticApplicationContext().getPackageName()), number.getValue());
                normalIndex++;
            }
            if (number.getNumberType() == NumberType.EURO_NUMBER) {
                result.put(getResources().getIdentifier("result_extra_number_" + euroIndex, "id",
                        Lotto24Application.getStaticApplicationContext().getPackageName()), number.getValue());
                euroIndex++;
            }
        }

        return result;
    }

    /**
     * Works like the Eurojackpot variant, but with one counter for NORMAL numbers and a single
     * fixed slot for SUPER_NUMBER. For example, [NORMAL 3, SUPER_NUMBER 7, NORMAL 11] gives
     * result_number_1→3, result_number_2→11 and result_super_number→7.
     */
    private Map<Integer, Integer> createLottoMapFromList(List<de.brareza.app.models.games.Number> numbers) {
        Map<Integer, Integer> result = new HashMap<Integer, Integer>();
        int index = 1;
        for (de.brareza.app.models.games.Number number : numbers) {
            if (number.getNumberType() == NumberType.NORMAL) {
                result.put(getResources().getIdentifier("result_number_" + index, "id",
                        Lotto24Application.getStaticApplicationContext().getPackageName()), number.getValue());
                index++;
            }
            // Every SUPER_NUMBER goes to the same key, so if several appear, put keeps only the
            // last value.
            if (number.getNumberType() == NumberType.SUPER_NUMBER) {
                result.put(getResources().getIdentifier("result_super_number", "id",
                        Lotto24Application.getStaticApplicationContext().getPackageName()), number.getValue());
            }
        }

        return result;
    }

    /**
     * Hides the jackpot amount and its label so that only the millionaire text remains. All three
     * named products are handled the same way, and for any other product, such as GLUCKSSPIRALE,
     * the views are left unchanged.
     */
    private void displayMillionairLabel(Product game, TextView bottomJackpotLabel, TextView txtJackpot) {

        switch (game) {
            case EURO_JACKPOT:
                txtJackpot.setVisibility(View.GONE);
                bottomJackpotLabel.setVisibility(View.GONE);
                break;
            case LOTTO:
                txtJackpot.setVisibility(View.GONE);
                bottomJackpotLabel.setVisibility(View.GONE);
                break;
            case LOTTO_SMALL:
                txtJackpot.setVisibility(View.GONE);
                bottomJackpotLabel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the teaser listeners and the voucher teaser. voucherId is null unless the call
     * comes from the voucher teaser's listener.
     */
    private void handleClickOnGameTeaser(int gameLayoutId, Lotto24Screen screen, String gameName, View v, String voucherId) {
        if (getView() != null) {
            // Detaching the listener stops repeated taps from starting several activities.
            // setOnClickListeners reattaches it when the next load completes after resume.
            v.setOnClickListener(null);

            Intent game = new Intent(getActivity(), LottoSubactivity.class);
            Bundle bundle = new Bundle();

            String subtitle = null;

            // The subtitle is the jackpot text currently shown in the game layout. It stays null
            // when the layout or its jackpot view is missing, and it is passed as an extra either
            // way.
            RelativeLayout gameLayout = (RelativeLayout) getView().findViewById(gameLayoutId);
            if (gameLayout != null && gameLayout.findViewById(R.id.current_jackpot) != null) {
                CharSequence jackpotText = ((TextView) gameLayout.findViewById(R.id.current_jackpot)).getText();
                if (jackpotText != null) {
                    subtitle = jackpotText.toString();
                }
            }

            // Unlike the results listeners, this URI uses the native-view action and a name
            // parameter instead of content.
            Lotto24UriBuilder uriBuilder = new Lotto24UriBuilder();
            uriBuilder.setAction(Lotto24UriAction.OPEN_NATIVE_VIEW);
            uriBuilder.addQueryParameter("name", screen.getName());
            uriBuilder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());
            bundle.putString("url.extra", uriBuilder.build().toString());
            bundle.putString("title.extra", gameName);
            bundle.putString("subtitle.extra", subtitle);
            bundle.putString("voucher.extra", voucherId);
            AppLog.d(TAG, "Putting screen: " + screen.getName());
            AppLog.d(TAG, "Putting title: " + gameName);
            AppLog.d(TAG, "Putting subtitle: " + subtitle);
            game.putExtras(bundle);
            startActivity(game);
        }
    }

    /**
     * Labels a cut-off relative to now using German calendar rules, checking cases in order. A
     * past cut-off clears the text; later today gives the today string; the next day of the year
     * gives tomorrow. The same week number, or 0 to 7 days ahead, gives the this-week string plus
     * the German weekday name. A later week number gives next-week plus the weekday. If no case
     * matches, the text is left as it was.
     */
    private void handleDrawInfoDate(DrawInfo drawInfo, TextView lDueDate) {
        Calendar current = Calendar.getInstance(Locale.GERMANY);
        Calendar cutOff = Calendar.getInstance(Locale.GERMANY);
        cutOff.setTime(drawInfo.getCutOffDate());
        String day = cutOff.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.GERMANY);
        long diff = cutOff.getTimeInMillis() - current.getTimeInMillis();
        // Milliseconds become fractional days, at 86,400,000 per day. For example, a cut-off 36
        // hours away gives 129,600,000 / 86,400,000 = 1.5.
        float days = (diff / (1000 * 60 * 60 * 24f));
        L.d("Difference in days: " + days);
        if (cutOff.before(Calendar.getInstance(Locale.GERMANY))) { // cut-off already passed
            L.d("Current Date is before Cut-Off Date");
            lDueDate.setText(null);
        } else if (cutOff.after(current) && (current.get(Calendar.DAY_OF_YEAR) == cutOff.get(Calendar.DAY_OF_YEAR))) { //today
            L.d("Cut-Off Date is Today");
            lDueDate.setText(getString(R.string.date_today));
        } else if ((current.get(Calendar.DAY_OF_YEAR) + 1) == cutOff.get(Calendar.DAY_OF_YEAR)) { //tomorrow
            lDueDate.setText(getString(R.string.date_tomorrow));
        } else if (current.get(Calendar.WEEK_OF_YEAR) == cutOff.get(Calendar.WEEK_OF_YEAR) ||
                (days > 0 && (days <= 7))) { //this week
            // Example: with now Monday 10:00 and the cut-off Wednesday 19:00, the two are two days
            // of year apart, so today and tomorrow fail. German weeks start on Monday, so both
            // share a week number, and the label becomes the this-week string plus "Mittwoch". A
            // cut-off six days ahead in the following week also lands here through the days test.
            L.d("Cut-Off Date is in this Week");
            lDueDate.setText(getString(R.string.date_this_week) + " " + day);
        } else if (cutOff.get(Calendar.WEEK_OF_YEAR) > current.get(Calendar.WEEK_OF_YEAR)) { //next week
            L.d("Cut-Off Date is in next Week");
            lDueDate.setText(getString(R.string.date_next_week) + " " + day);
        }
    }

    /**
     * Sets up the notice link and the quick-tipp views of the Lotto and Eurojackpot panels.
     * GLUCKSSPIRALE only gets its quick-tipp click listener, in setOnClickListeners.
     */
    private void initAllGameViews() {
        initLinkMovement();
        initLottoGameViews();
        initEuroJackpotGameViews();
    }

    /**
     * Runs after each successful load and does nothing in the lite version. It records whether a
     * session cookie exists, dismisses the teaser when the device is offline, and otherwise feeds
     * the stored voucher to the shared TeaserInfo and animates the teaser.
     */
    private void initVoucherTeaser() {
        if (!isLiteVersion && teaserAnimation != null) {
            UserInfo userInfo = UserInfo.getInstance();
            TeaserInfo teaserInfo = TeaserInfo.getInstance();
            // Recorded before the network check, so the login state is updated even when the
            // teaser is then dismissed.
            teaserInfo.setWasLoggedIn(userInfo.getCookie() != null);

            if (!ConnectionManager.getInstance(getActivity()).isNetworkConnected()) {
                teaserAnimation.dismissTeaser();
            } else {
                if (voucher != null && getView() != null) {
                    teaserInfo.setData(voucher, getActivity());

                    teaserAnimation.animate();

                    // The rest runs only when TeaserInfo has chosen a current teaser. Tablets then
                    // also fill the small Lotto panel, and the teaser's game code picks the screen
                    // the teaser opens.
                    if (teaserInfo.getCurrentTeaser() != null) {
                        final VoucherTeaserModel currentVoucher = teaserInfo.getCurrentTeaser();
                        if (isTablet) {
                            //if tablet - show lotto small
                            initSmallLottoView();
                            setGameDetails(Product.LOTTO_SMALL);
                        }

                        final Lotto24Screen screen;
                        final String gameName;
                        final int gameLayout;
                        // Only the codes GLS, LOTTO and EJP are handled. Any other code returns
                        // before a listener is attached, but the small Lotto panel on tablets has
                        // already been filled by then.
                        if ("GLS".equals(currentVoucher.getGame())) {
                            gameName = getString(R.string.game_name_glucksspirale);
                            gameLayout = R.id.glucksSpiralle;
                            screen = Lotto24Screen.GLUCKSSPIRALE;
                        } else if ("LOTTO".equals(currentVoucher.getGame())) {
                            gameName = getString(R.string.game_name_lotto_6_of_49);
                            gameLayout = R.id.lotto6aus49;
                            screen = Lotto24Screen.LOTTO6OF49;
                        } else if ("EJP".equals(currentVoucher.getGame())) {
                            gameName = getString(R.string.game_name_euro_jackpot);
                            gameLayout = R.id.eurojackpot;
                            screen = Lotto24Screen.EUROJACKPOT;
                        } else {
                            return;
                        }
                        // Captured in final locals so the listener opens the chosen game with this
                        // voucher id, even if TeaserInfo later picks another teaser.
                        final String voucherId = currentVoucher.getVoucherId();
                        View.OnClickListener teaserListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleClickOnGameTeaser(gameLayout, screen, gameName, v, voucherId);
                            }
                        };
                        teaserAnimation.teaser.setOnClickListener(teaserListener);
                    }
                }
            }
        }
    }

    /**
     * Connects the Eurojackpot panel's quick-tipp buttons and view switcher to the strategy under
     * the EUROJACKPOT prefix.
     */
    private void initEuroJackpotGameViews() {
        if (getView() != null) {
            RelativeLayout eurojackpot = (RelativeLayout) getView().findViewById(R.id.eurojackpot);

            quickTippStrategy.initQuicktipps(eurojackpot, QuickTippParamsBuilder.ProductPrefix.EUROJACKPOT);
            quickTippStrategy.initViewSwitcher(eurojackpot, QuickTippParamsBuilder.ProductPrefix.EUROJACKPOT);
        }
    }

    /**
     * LinkMovementMethod makes the links in the notice text tappable.
     */
    private void initLinkMovement() {
        if (getView() != null) {
            TextView homescren_notice = (TextView) getView().findViewById(R.id.homescreen_notice);
            homescren_notice.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * These three helpers are used only from the timers' onFinish, so only the game whose cut-off
     * passed is reloaded, reusing the observer.
     */
    private void initLoadersForEuroJackpotGame() {
        restartLoaders(euroJackpotGameloaders, null, this, true, loadingObserver);
    }

    private void initLoadersForGluecksSpiraleGame() {
        restartLoaders(gluecksSpiraleGameloaders, null, this, true, loadingObserver);
    }

    private void initLoadersForLottoGame() {
        restartLoaders(lottoGameLoaders, null, this, true, loadingObserver);
    }

    /**
     * Connects the main Lotto panel's quick tipps and view switcher under the LOTTO prefix.
     */
    private void initLottoGameViews() {
        if (getView() != null) {
            RelativeLayout lotto6of49 = (RelativeLayout) getView().findViewById(R.id.lotto6aus49);

            quickTippStrategy.initQuicktipps(lotto6of49, QuickTippParamsBuilder.ProductPrefix.LOTTO);
            quickTippStrategy.initViewSwitcher(lotto6of49, QuickTippParamsBuilder.ProductPrefix.LOTTO);
        }
    }

    /**
     * Runs only when the layout contains a small Lotto panel. Its quick tipps use the LOTTO
     * prefix, while its view switcher is registered under LOTTO_SMALL.
     */
    private void initSmallLottoView() {
        if (getView() != null && getView().findViewById(R.id.lotto_small) != null) {
            RelativeLayout lottoSmall = (RelativeLayout) getView().findViewById(R.id.lotto_small);

            quickTippStrategy.initQuicktipps(lottoSmall, QuickTippParamsBuilder.ProductPrefix.LOTTO);
            quickTippStrategy.initViewSwitcher(lottoSmall, QuickTippParamsBuilder.ProductPrefix.LOTTO_SMALL);
        }
    }

    /**
     * Replaces the observer's finished listener on every resume, then sets up the game views right
     * away, before any data arrives.
     */
    private void onLoadingObserverFinished() {
        loadingObserver.setOnLoadingFinishedListener(new LoadingObserver.OnLoadingFinishedListener() {
            @Override
            public void onLoadingFinished(boolean success) {
                AppLog.d("loadingObserver", "onLoadingFinished() " + success);
                // isAdded guards against a callback that arrives after the fragment has left its
                // activity, when calls such as getString would throw.
                if (HomeScreenFragment.this.isAdded()) {
                    if (success) {
                        AppLog.d("success", "success loading data!");
                        // On this device model the loading overlay is faded out manually
                        if ("GT-I8190N".contentEquals(Build.MODEL)) {
                            final View overlay = getView().findViewById(R.id.fadeOverlay);
                            if (overlay != null) {
                                // Fades the overlay to transparent over 1000 ms, then removes it
                                // from the layout whether the fade ends or is cancelled.
                                ViewPropertyAnimator.animate(overlay).setDuration(1000).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        overlay.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                        overlay.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                }).start();
                            }
                        }


                        // Panels are filled only on success, and from the fields stored by
                        // onLoadFinished. The listeners are attached below whatever the outcome,
                        // so taps work even after a failed load.
                        setGameDetails(Product.EURO_JACKPOT);

                        setGameDetails(Product.LOTTO);

                        setGluecksSpiraleDetails();

                        initVoucherTeaser();
                        getView().findViewById(R.id.loading_bar).setVisibility(View.GONE);
                    }
                    setOnClickListeners();
                }
            }
        });
        initAllGameViews();
    }

    /**
     * Picks the stored jackpot, draw info, panel and texts for a product. LOTTO_SMALL reuses the
     * Lotto data in the tablet-only panel, and any other product returns without touching views.
     */
    private void setGameDetails(Product game) {
        Jackpot jackpot;
        DrawInfo drawInfo;
        int layout;
        String chances;
        String become_millionaire;
        switch (game) {
            case EURO_JACKPOT:
                L.d("SETTING GAME DETAILS FOR EUROJACKPOT");
                jackpot = euroJackpot;
                drawInfo = euroDrawInfo;
                layout = R.id.eurojackpot;
                chances = getResources().getString(R.string.chance_ej);
                become_millionaire = getResources().getString(R.string.eurojackpot_werden_millioner);
                break;
            case LOTTO:
                L.d("SETTING GAME DETAILS FOR LOTTO");
                jackpot = lottoJackpot;
                drawInfo = lottoDrawInfo;
                layout = R.id.lotto6aus49;
                chances = getResources().getString(R.string.chance_lotto);
                become_millionaire = getResources().getString(R.string.werden_millioner_two_lines);
                break;
            case LOTTO_SMALL:
                L.d("SETTING GAME DETAILS FOR LOTTO SMALL");
                jackpot = lottoJackpot;
                drawInfo = lottoDrawInfo;
                layout = R.id.lotto_small;
                chances = getResources().getString(R.string.chance_lotto);
                become_millionaire = getResources().getString(R.string.werden_millioner_two_lines);
                break;
            default:
                return;
        }
        if (getView() != null) {

            final RelativeLayout gameLayout = (RelativeLayout) getView().findViewById(layout);

            final TextView bottomJackpotLabel = (TextView) gameLayout.findViewById(R.id.text_current_jackpot);
            TypefaceHelper.getInstance(getActivity()).setFont(bottomJackpotLabel);
            final TextView txtJackpot = (TextView) gameLayout.findViewById(R.id.current_jackpot);
            TypefaceHelper.getInstance(getActivity()).setFont(txtJackpot);
            final TextView txtChances = (TextView) gameLayout.findViewById(R.id.text_chance);
            final TextView txtMillionaire = (TextView) gameLayout.findViewById(R.id.text_become_millionaire);
            TypefaceHelper.getInstance(getActivity()).setFont(txtMillionaire);
            final TextView textViewTage = (TextView) gameLayout.findViewById(R.id.countdownTimerTage);
            final TextView textViewStunden = (TextView) gameLayout.findViewById(R.id.countdownTimerStd);
            final TextView textViewMinuts = (TextView) gameLayout.findViewById(R.id.countdownTimerMin);

            // A jackpot is shown only if it is present and isJackpotDataAvailible accepts it.
            // Otherwise the amount is cleared, the millionaire text appears, and
            // displayMillionairLabel hides the amount views.
            if (jackpot != null) {
                if (Jackpot.isJackpotDataAvailible(jackpot)) {
                    L.d("Handling TextViews for jackpot: " + jackpot.getGk1());
                    txtJackpot.setText(TextUtils.getMIOJackpot(jackpot.getGk1()));
                    txtJackpot.setVisibility(View.VISIBLE);
                    bottomJackpotLabel.setVisibility(View.VISIBLE);
                    // Once an amount is shown, the millionaire text is cleared and the chance text
                    // is set in its place.
                    txtMillionaire.setText(null);
                    bottomJackpotLabel.setText(getResources().getString(R.string.current_jackpot));
                    txtChances.setText(chances);
                } else {
                    txtJackpot.setText(null);
                    txtMillionaire.setText(become_millionaire);
                    displayMillionairLabel(game, bottomJackpotLabel, txtJackpot);
                }
            } else {
                txtJackpot.setText(null);
                txtMillionaire.setText(become_millionaire);
                displayMillionairLabel(game, bottomJackpotLabel, txtJackpot);
            }

            // A cut-off at or before now stops the timer and blanks the three fields; a future
            // cut-off restarts the timer. For example, with a cut-off of 18:00 and the time now
            // 17:30, a timer starts, and at 18:00 its onFinish reloads that game's loaders.
            if (drawInfo != null && drawInfo.getCutOffDate() != null) {
                Date nowTime = Calendar.getInstance().getTime();
                if (nowTime.compareTo(drawInfo.getCutOffDate()) >= 0) {
                    L.d("Timer Finished... The same date.");
                    stopTimerForGame(game);
                    textViewTage.setText(null);
                    textViewStunden.setText(null);
                    textViewMinuts.setText(null);
                } else {
                    startTimerForGame(game, drawInfo, textViewTage, textViewStunden, textViewMinuts);
                }
            } else {
                L.d("Handling missing draw info data");
                stopTimerForGame(game);
                textViewTage.setText(null);
                textViewStunden.setText(null);
                textViewMinuts.setText(null);
            }
        }
    }

    /**
     * Fills the GLUCKSSPIRALE panel with fixed jackpot and chance strings, since no jackpot loader
     * exists for it, then applies the same cut-off countdown rule as setGameDetails using
     * glsDrawInfo.
     */
    private void setGluecksSpiraleDetails() {
        if (getView() != null) {
            final RelativeLayout gameLayout = (RelativeLayout) getView().findViewById(R.id.glucksSpiralle);
            final TextView currentJackpot = (TextView) gameLayout.findViewById(R.id.current_jackpot);
            currentJackpot.setText(getString(R.string.gls_default_jackpot));
            TypefaceHelper.getInstance(getActivity()).setFont(currentJackpot);

            final TextView txtJackpot = (TextView) gameLayout.findViewById(R.id.text_current_jackpot);
            TypefaceHelper.getInstance(getActivity()).setFont(txtJackpot);
            txtJackpot.setText(getString(R.string.gls_jackpot_sub_label));

            final TextView txtChance = (TextView) gameLayout.findViewById(R.id.text_chance);
            txtChance.setText(getString(R.string.chance_gls));

            final TextView view = (TextView) gameLayout.findViewById(R.id.text_to_deadline);
            final TextView textViewTage = (TextView) gameLayout.findViewById(R.id.countdownTimerTage);
            final TextView textViewStunden = (TextView) gameLayout.findViewById(R.id.countdownTimerStd);
            final TextView textViewMinuts = (TextView) gameLayout.findViewById(R.id.countdownTimerMin);

            // No cut-off, or one already reached, leaves the three countdown fields empty with no
            // timer running.
            if (glsDrawInfo != null && glsDrawInfo.getCutOffDate() != null) {
                Date nowTime = Calendar.getInstance().getTime();
                if (nowTime.compareTo(glsDrawInfo.getCutOffDate()) >= 0) {
                    L.d("Timer Finished... The same date.");
                    stopTimerForGame(Product.GLUCKSSPIRALE);
                    textViewTage.setText(null);
                    textViewStunden.setText(null);
                    textViewMinuts.setText(null);
                } else {
                    startTimerForGame(Product.GLUCKSSPIRALE, glsDrawInfo, textViewTage, textViewStunden, textViewMinuts);
                }
            } else {
                L.d("Handling missing draw info data");
                stopTimerForGame(Product.GLUCKSSPIRALE);
                textViewTage.setText(null);
                textViewStunden.setText(null);
                textViewMinuts.setText(null);
            }
        }
    }

    /**
     * Restores the listeners that handleClickOnGameTeaser removes. Each game panel gets its teaser
     * listener plus its quick-tipp listener.
     */
    private void setOnClickListeners() {
        if (getView() != null) {
            View resultEuroJackpot = getView().findViewById(R.id.resulteurojackpot);
            View resultLotto = getView().findViewById(R.id.resultlotto6of49);
            // Every listener here is attached only when the Eurojackpot results panel is found.
            if (resultEuroJackpot != null) {
                resultEuroJackpot.setOnClickListener(clickOnResultsOfEuroJackpotListener);

                resultLotto.setOnClickListener(clickOnResultsOfLottoListener);

                View lotto6of49 = getView().findViewById(R.id.lotto6aus49);
                lotto6of49.setOnClickListener(clickOnLotto6of49TeaserListener);
                quickTippStrategy.setOnClickListenerLottoQuickTipp(lotto6of49);

                // On tablets the small Lotto panel reuses the main Lotto teaser listener, so both
                // open the same game screen.
                if (isTablet) {
                    View lotto_small = getView().findViewById(R.id.lotto_small);
                    if (lotto_small != null) {
                        lotto_small.setOnClickListener(clickOnLotto6of49TeaserListener);
                        quickTippStrategy.setOnClickListenerLottoSmallQuickTipp(lotto_small);
                    }
                }

                View euroJackpot = getView().findViewById(R.id.eurojackpot);
                euroJackpot.setOnClickListener(clickOnEuroJackpotTeaserListener);
                quickTippStrategy.setOnClickListenerEuroJackQuickTipp(euroJackpot);

                View gls = getView().findViewById(R.id.glucksSpiralle);
                gls.setOnClickListener(clickOnGluecksSpiraleTeaserListener);
                quickTippStrategy.setOnClickListenerGluecksspiraleQuickTipp(gls);
            }
        }
    }

    /**
     * Fills the Eurojackpot results panel. The listener is also set here so the results become
     * tappable as soon as they arrive, before loading as a whole finishes.
     */
    private void setResultsEuroJackpotViews(ClosedDrawInfo euroJackpotData) {
        if (getView() != null) {
            RelativeLayout resultEuroJackpot = (RelativeLayout) getView().findViewById(R.id.resulteurojackpot);
            resultEuroJackpot.setOnClickListener(clickOnResultsOfEuroJackpotListener);
            ((TextView) resultEuroJackpot.findViewById(R.id.game_name)).setText(getResources().getString(R.string.game_name_euro_jackpot));
            ((TextView) resultEuroJackpot.findViewById(R.id.due_date)).setText(getResources().getString(R.string.results_of_the_draw));
            TextView reResultsOfDay = (TextView) resultEuroJackpot.findViewById(R.id.rasults_of_day);
            TextView reResultNumber1 = (TextView) resultEuroJackpot.findViewById(R.id.result_number_1);
            TextView reResultNumber2 = (TextView) resultEuroJackpot.findViewById(R.id.result_number_2);
            TextView reResultNumber3 = (TextView) resultEuroJackpot.findViewById(R.id.result_number_3);
            TextView reResultNumber4 = (TextView) resultEuroJackpot.findViewById(R.id.result_number_4);
            TextView reResultNumber5 = (TextView) resultEuroJackpot.findViewById(R.id.result_number_5);
            TextView reResultExtraNumber1 = (TextView) resultEuroJackpot.findViewById(R.id.result_extra_number_1);
            TextView reResultExtraNumber2 = (TextView) resultEuroJackpot.findViewById(R.id.result_extra_number_2);
            // The draw date is shown as the German full weekday name, followed by two-digit day,
            // two-digit month and four-digit year separated by dots.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(euroJackpotData.getDrawDate());
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);
            reResultsOfDay.setText(dateFormat.format(calendar.getTime()));

            // Each slot is filled by looking up its own view id in the map, so five normal numbers
            // and two euro numbers fill the slots in the order they were received.
            Map<Integer, Integer> numbers = createEuroJackpotMapFromList(euroJackpotData.getWinningNumbers());
            reResultNumber1.setText(String.valueOf(numbers.get(R.id.result_number_1)));
            reResultNumber2.setText(String.valueOf(numbers.get(R.id.result_number_2)));
            reResultNumber3.setText(String.valueOf(numbers.get(R.id.result_number_3)));
            reResultNumber4.setText(String.valueOf(numbers.get(R.id.result_number_4)));
            reResultNumber5.setText(String.valueOf(numbers.get(R.id.result_number_5)));
            reResultExtraNumber1.setText(String.valueOf(numbers.get(R.id.result_extra_number_1)));
            reResultExtraNumber2.setText(String.valueOf(numbers.get(R.id.result_extra_number_2)));
        }
    }

    /**
     * Same flow as the Eurojackpot variant, with six normal-number slots and one super-number slot
     * filled from createLottoMapFromList.
     */
    private void setResultsLotto6Of49Views(ClosedDrawInfo lottoData) {
        if (getView() != null) {
            RelativeLayout resultLotto6of49 = (RelativeLayout) getView().findViewById(R.id.resultlotto6of49);
            resultLotto6of49.setOnClickListener(clickOnResultsOfLottoListener);
            ((TextView) resultLotto6of49.findViewById(R.id.game_name)).setText(getResources().getString(R.string.game_name_lotto_6_of_49));
            ((TextView) resultLotto6of49.findViewById(R.id.due_date)).setText(getResources().getString(R.string.results_of_the_draw));
            TextView rlResultsOfDay = (TextView) resultLotto6of49.findViewById(R.id.rasults_of_day);
            TextView rlResultNumber1 = (TextView) resultLotto6of49.findViewById(R.id.result_number_1);
            TextView rlResultNumber2 = (TextView) resultLotto6of49.findViewById(R.id.result_number_2);
            TextView rlResultNumber3 = (TextView) resultLotto6of49.findViewById(R.id.result_number_3);
            TextView rlResultNumber4 = (TextView) resultLotto6of49.findViewById(R.id.result_number_4);
            TextView rlResultNumber5 = (TextView) resultLotto6of49.findViewById(R.id.result_number_5);
            TextView rlResultNumber6 = (TextView) resultLotto6of49.findViewById(R.id.result_number_6);
            TextView rlResultSuperNumber = (TextView) resultLotto6of49.findViewById(R.id.result_super_number);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lottoData.getDrawDate());
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);
            rlResultsOfDay.setText(dateFormat.format(calendar.getTime()));

            Map<Integer, Integer> numbers = createLottoMapFromList(lottoData.getWinningNumbers());
            rlResultNumber1.setText(String.valueOf(numbers.get(R.id.result_number_1)));
            rlResultNumber2.setText(String.valueOf(numbers.get(R.id.result_number_2)));
            rlResultNumber3.setText(String.valueOf(numbers.get(R.id.result_number_3)));
            rlResultNumber4.setText(String.valueOf(numbers.get(R.id.result_number_4)));
            rlResultNumber5.setText(String.valueOf(numbers.get(R.id.result_number_5)));
            rlResultNumber6.setText(String.valueOf(numbers.get(R.id.result_number_6)));
            rlResultSuperNumber.setText(String.valueOf(numbers.get(R.id.result_super_number)));
        }
    }

    /**
     * Used when the parsed results are null. It swaps in the no-results layout but still sets the
     * game name and the heading, so the panel stays labelled.
     */
    private void setResultsNoConnection(RelativeLayout parent, int stringId) {
        parent.findViewById(R.id.results_layout).setVisibility(View.INVISIBLE);
        parent.findViewById(R.id.no_results_layout).setVisibility(View.VISIBLE);
        ((TextView) parent.findViewById(R.id.game_name)).setText(stringId);
        ((TextView) parent.findViewById(R.id.due_date)).setText(getResources().getString(R.string.results_of_the_draw));
    }

    /**
     * Each timer counts down to the cut-off in the three countdown views. When it finishes, it
     * restarts only its own game's loaders, which refresh the stored fields.
     */
    private void startTimerForGame(Product game, DrawInfo drawInfo, TextView textViewTage, TextView textViewStunden, TextView textViewMinuts) {
        // A timer still running for this game is cancelled before its field is replaced.
        stopTimerForGame(game);
        switch (game) {
            case EURO_JACKPOT:

                eurojackpotTimer = new DrawingCountdownTimer(drawInfo.getCutOffDate(), textViewTage, textViewStunden, textViewMinuts) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        L.d("Timer Finished. Init loaders for EuroJackpot game.");
                        initLoadersForEuroJackpotGame();
                    }
                };
                eurojackpotTimer.start();
                break;

            case LOTTO:

                lottoTimer = new DrawingCountdownTimer(drawInfo.getCutOffDate(), textViewTage, textViewStunden, textViewMinuts) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        L.d("Timer Finished. Init loaders for Lotto 6 aus 49 game.");
                        cancel();
                        initLoadersForLottoGame();
                    }
                };
                lottoTimer.start();
                break;
            // LOTTO_SMALL has its own timer field, so starting it leaves the LOTTO timer in place.
            case LOTTO_SMALL:

                lottoSmallTimer = new DrawingCountdownTimer(drawInfo.getCutOffDate(), textViewTage, textViewStunden, textViewMinuts) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        L.d("Timer Finished. Init loaders for Lotto 6 aus 49 game.");
                        cancel();
                        initLoadersForLottoGame();
                    }
                };
                lottoSmallTimer.start();
                break;
            case GLUCKSSPIRALE:

                gluecksSpiraleTimer = new DrawingCountdownTimer(drawInfo.getCutOffDate(), textViewTage, textViewStunden, textViewMinuts) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        L.d("Timer Finished. Init loaders for GluecksSpirale game.");
                        cancel();
                        initLoadersForGluecksSpiraleGame();
                    }
                };
                gluecksSpiraleTimer.start();
                break;
            default:
                break;

        }
    }

    /**
     * Cancels the product's timer and nulls its field, so a later start creates a fresh one. It
     * does nothing when no timer runs, and it ignores products without a timer.
     */
    private void stopTimerForGame(Product game) {
        switch (game) {
            case EURO_JACKPOT:

                if (eurojackpotTimer != null) {
                    eurojackpotTimer.cancel();
                    eurojackpotTimer = null;
                }
                break;
            case LOTTO:

                if (lottoTimer != null) {
                    lottoTimer.cancel();
                    lottoTimer = null;
                }
                break;
            // Stopping LOTTO_SMALL cancels only the small Lotto view's timer.
            case LOTTO_SMALL:

                if (lottoSmallTimer != null) {
                    lottoSmallTimer.cancel();
                    lottoSmallTimer = null;
                }
                break;
            case GLUCKSSPIRALE:
                if (gluecksSpiraleTimer != null) {
                    gluecksSpiraleTimer.cancel();
                    gluecksSpiraleTimer = null;
                }
                break;
            default:
                break;
        }
    }
}
