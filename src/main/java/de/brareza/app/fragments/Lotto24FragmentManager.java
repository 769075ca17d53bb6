/*
 * Maps each app screen to the fragment class that shows it and swaps those fragments into a
 * container through the support FragmentManager, keeping the activity's title in step. showScreen
 * looks up the class and builds a new instance. It skips the switch when a fragment tagged with
 * the screen's name is already present, home excepted. It then reads an optional screen mode from
 * the arguments: a top screen empties the back stack first, and a sub screen is pushed under the
 * shared name "latest" so showLatest and popBackStack can return from it. The instance registers
 * itself as back stack listener on construction and only logs changes.
 */
package de.brareza.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.utilities.log.AppLog;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class Lotto24FragmentManager implements FragmentManager.OnBackStackChangedListener {
    private static final String TAG = Lotto24FragmentManager.class.getSimpleName();
    /**
     * Filled once at class load and only read afterwards. Many screens share one fragment class,
     * but showScreen tags each fragment with its own screen name, so the duplicate check works per
     * screen, not per class. A screen with no entry here makes showScreen show a toast and do
     * nothing else.
     */
    private static final Map<Lotto24Screen, String> screens;
    static {
        screens = new HashMap<>();
        screens.put(Lotto24Screen.LOGIN, LoginFragment.class.getName());
        screens.put(Lotto24Screen.LOGIN_REGISTER, LoginRegisterFragment.class.getName());
        screens.put(Lotto24Screen.PROFILE, ProfileFragment.class.getName());
        screens.put(Lotto24Screen.REGISTER, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.RESET_PASSWORD, WebViewsFragment.class.getName());

        screens.put(Lotto24Screen.HOME, HomeScreenFragment.class.getName());
        screens.put(Lotto24Screen.LOTTO6OF49, Lotto6of49Fragment.class.getName());
        screens.put(Lotto24Screen.GLUCKSSPIRALE, GlucksspiraleFragment.class.getName());
        screens.put(Lotto24Screen.LOTTOVOLLSYSTEM, LottoVollsystemFragment.class.getName());
        screens.put(Lotto24Screen.LOTTOTEILSYSTEM, LottoTeilsystemFragment.class.getName());
        screens.put(Lotto24Screen.EUROJACKPOT, EuroJackpotFragment.class.getName());
        screens.put(Lotto24Screen.DUOLOTTO, DuoLottoQuicktippFragment.class.getName());
        screens.put(Lotto24Screen.LOTTO6OF49_ERGEB, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.EUROJACKPOT_ERGEB, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.GLUCKSSPIRALE_ERGEB, WebViewsFragment.class.getName());

        screens.put(Lotto24Screen.GESPIELTE_SCHEINE, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.GESPIELTE_SCHEINE_DETAILS, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.HISTORIE_SCHEINE, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.DEPOT, AllLuckyTicketsFragment.class.getName());
        screens.put(Lotto24Screen.LUCKY_TICKET_DETAILS, LuckyTicketDetailsFragment.class.getName());

        screens.put(Lotto24Screen.IMPRESSUM, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.AGBs, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.WIDERRUFSRECHT, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.DATENSCHUTZ, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.SPIELSUCHTPRAVENTION, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.PREISUBERSICHT, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.GEWINNWAHRSCHEINLICHKEIT, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.BASKET, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.QUICKTIPP, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.MEIN_SPIELKONTO, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.PAY_IN, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.PAY_OUT, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.PERSONLICHE_DATEN, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.ZAHLUNGSDATEN, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.BENARICHTIGUNGEN, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.CREDITCARD, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.BANKDATA, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.ACTIVATION_CODE, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.AVS_INFO, WebViewsFragment.class.getName());
        screens.put(Lotto24Screen.POPUP_PRODUCT_TICKET_DETAILS, WebViewsFragment.class.getName());

        screens.put(Lotto24Screen.PUSH_NOTIFICATIONS, PushNotificationFragment.class.getName());

        screens.put(Lotto24Screen.CONTACT, WebViewsFragment.class.getName());

    }

    private FragmentManager fragmentManager;
    private LottoActivity lottoActivity;
    /**
     * Not changed by any navigation in this class; it holds whatever callers pass to
     * setCurrentFragment and is null until then.
     */
    private Lotto24Fragment currentFragment = null;
    /**
     * Back stack name given to every sub-screen transaction; showLatest pops by this name.
     */
    private static final String LATEST = "latest";

    public Lotto24FragmentManager(LottoActivity lottoActivity, FragmentManager fragmentManager) {
        this.lottoActivity = lottoActivity;
        this.fragmentManager = fragmentManager;
        // From here on onBackStackChanged runs after every change to the back stack, including the
        // pops made by clearBackStack.
        this.fragmentManager.addOnBackStackChangedListener(this);
    }

    public int getBackStackCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    public Lotto24Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Lotto24Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    public void onBackStackChanged() {
        AppLog.d(TAG, "BACK STACK CHANGED");
        AppLog.d(TAG, "Count: " + fragmentManager.getBackStackEntryCount());
        AppLog.d(TAG, "Fragments: " + fragmentManager.getFragments());

        // Debug output: after the log lines, FragmentManager writes its internal state to standard
        // output.
        fragmentManager.dump("FM DUMP:", null, new PrintWriter(System.out), null);
    }

    /**
     * FragmentManager.popBackStack only queues the pop for a later pass of the main thread, while
     * the title reset is requested right away.
     */
    public void popBackStack() {
        fragmentManager.popBackStack();
        lottoActivity.resetTitle();
    }

    /**
     * Every sub-screen entry carries the same name, so with the inclusive flag the most recent
     * such entry is popped together with the run of same-named entries directly below it. This
     * returns to the screen shown before the first of them, synchronously. If no entry has that
     * name, nothing is popped.
     */
    public void showLatest() {
        fragmentManager.popBackStackImmediate(LATEST, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * containerViewId is the layout view whose fragment gets replaced; the shorter overloads pass
     * R.id.content_frame.
     */
    public void showScreen(Lotto24Screen screen, Bundle args, int containerViewId) {
        String screenName = screens.get(screen);
        if (screenName == null) {
            Toast.makeText(Lotto24Application.getStaticApplicationContext(), "This screen is not defined yet.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new instance is created on every call, even when the tag check below then leaves it
        // unused.
        Fragment fragment = Fragment.instantiate(lottoActivity, screenName);
        if (fragment != null) {
            // The lookup uses the same tag that ft.replace assigns below. If a fragment with that
            // tag is present, the call does nothing, with no toast and no title reset. A home
            // screen fragment found under the tag is the exception and is replaced by the new
            // instance.
            Fragment fragmentByTag = fragmentManager.findFragmentByTag(screen.getName());
            if (fragmentByTag == null || fragmentByTag instanceof HomeScreenFragment) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Without arguments, or without the mode key, the new fragment replaces the
                // current one and no back stack entry is recorded for the switch.
                if (args != null) {
                    fragment.setArguments(args);
                    if (args.containsKey("screen_mode_extra")) {
                        String screenMode = args.getString("screen_mode_extra");
                        assert screenMode != null;
                        if (screenMode.equals(Lotto24ScreenMode.TOP_SCREEN.getName())) {
                            // Runs before this transaction is committed and pops immediately, so
                            // the stack is already empty when the new fragment goes in, and the
                            // new screen becomes the base.
                            clearBackStack();
                        } else if (screenMode.equals(Lotto24ScreenMode.SUB_SCREEN.getName())) {
                            // Add the transaction to the back stack to be able to push back to
                            // current fragment
                            ft.addToBackStack(LATEST);
                        }
                    }
                }
                // The instance was just created, so it is not yet added; the replace is what puts
                // it into the container.
                if (!fragment.isAdded()) {
                    // Replace whatever is in the container view with this fragment
                    ft.replace(containerViewId, fragment, screen.getName());
                }
                // Commit the transaction
                ft.commit();
                lottoActivity.resetTitle();
            }
        } else {
            Toast.makeText(Lotto24Application.getStaticApplicationContext(), "This screen is not implemented yet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes no arguments, so no screen mode applies: a plain replace without a back stack entry.
     */
    public void showScreen(Lotto24Screen screen) {
        showScreen(screen, null);
    }

    public void showScreen(Lotto24Screen screen, Bundle args) {
        showScreen(screen, args, R.id.content_frame);
    }

    /**
     * The number of passes is taken once from the entry count before any pop. Each pass asks for
     * an immediate pop with no name and the inclusive flag, logging the count before and after.
     */
    private void clearBackStack() {
        for (int i = fragmentManager.getBackStackEntryCount(); i > 0; i--) {
            AppLog.d(TAG, "Back stack count: " + fragmentManager.getBackStackEntryCount());
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            AppLog.d(TAG, "Back stack count after pop: " + fragmentManager.getBackStackEntryCount());
        }
        lottoActivity.resetTitle();
    }
}
