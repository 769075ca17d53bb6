/*
 * Walks a phone-sized MainActivity from its home tiles through three drawer entries and into the
 * Lotto form and its board editor. It checks each control on the way with centre() and taps the
 * ones the walk goes through with touch(). centre() scrolls a control into view, clears a shown
 * tip dialog, then checks its size and bounds and hit-tests the window by walking the view tree
 * front to back. Each check or touch is followed by frames(), which draws and advances the main
 * looper so animations and started activities settle before the next step.
 */
package de.brareza.app.fragments;

import static de.brareza.app.fragments.GameFormTestSupport.DRAWINFO;
import static de.brareza.app.fragments.GameFormTestSupport.PRICE;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.Lotto6of49BoardActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Issue 32: the screens within three touches of the start on a phone of 360 x 740 dp, drawn with
 * native graphics and followed by touch. Every control the walk passes must have a size, lie on
 * the screen below the action bar (scrolled to, where it scrolls) and be the view that a touch at
 * its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenWalkTest {
    private final GameFormTestSupport support = new GameFormTestSupport();

    @Before
    public void serve() throws Exception {
        // Answers are registered before start, so the server has them for the app's first
        // requests.
        support.answers.put(PRICE + "lottonormal", Lotto6of49FragmentTest.LOTTO_PRICES);
        support.answers.put(DRAWINFO + "lotto/currentdraws", GameFormTestSupport.LOTTO_CURRENT_DRAWS);
        support.start();
    }

    @After
    public void stop() throws Exception {
        support.stop();
    }

    @Test
    public void everyControlWithinThreeTouchesIsShownAndReachedByATouch() {
        MainActivity home = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));
        View tile = home.findViewById(R.id.lotto6aus49);
        // The walk starts only once the home screen's Lotto tile reacts to a click.
        GameFormTestSupport.waitFor(tile::hasOnClickListeners);
        reachable(home, R.id.eurojackpot, R.id.glucksSpiralle, R.id.resultlotto6of49, R.id.resulteurojackpot);

        ListView drawer = (ListView) home.findViewById(R.id.main_drawer_list);
        // The home button opens the drawer; its rows are touched by position and have no id, so
        // centre names them by toString.
        touch(home, home.findViewById(android.R.id.home));
        touch(home, drawer.getChildAt(1));
        reachable(home, R.id.l6of49ResultsSw, R.id.l6of49DeadlineSw, R.id.l6of49Alarm5, R.id.ejpResultsSw, R.id.ejpDeadlineSw);
        touch(home, home.findViewById(R.id.l6of49AlarmTV));
        // The OK button is looked up only after the alarm text was touched, so it must be on
        // screen by then.
        touch(home, home.findViewById(R.id.okBtn));

        touch(home, home.findViewById(android.R.id.home));
        touch(home, drawer.getChildAt(2));
        reachable(home, R.id.register_btn, R.id.push_btn);
        touch(home, home.findViewById(R.id.login_btn));
        // The login touch starts a new activity; started() builds it from the intent home
        // recorded.
        LottoSubactivity login = started(home, LottoSubactivity.class);
        reachable(login, R.id.loginText, R.id.passwordText, R.id.login_btn, R.id.reset_password);
        login.onBackPressed();

        touch(home, home.findViewById(android.R.id.home));
        touch(home, drawer.getChildAt(0));
        touch(home, home.findViewById(R.id.lotto6aus49));
        LottoSubactivity lotto = started(home, LottoSubactivity.class);
        reachable(lotto, R.id.board12, R.id.button_plus_one, R.id.button_plus_twelve, R.id.btn_change_number,
                R.id.spiel77CheckBox, R.id.spiralOfLuckCheckBox, R.id.drawingCheck3, R.id.ticketDurationCheck, R.id.weekTermCheck4);
        touch(lotto, lotto.findViewById(R.id.board1));
        // The board editor is started from the intent the form requested when board1 was touched.
        Lotto6of49BoardActivity editor = GameFormTestSupport.startRequested(lotto, Lotto6of49BoardActivity.class, new Intent[1]);
        reachable(editor, R.id.lotto_random_button, R.id.lotto_deselect_all, R.id.pager);
    }

    /** Checks each control as {@link #touch} does, without touching it. */
    private static void reachable(Activity activity, int... ids) {
        for (int id : ids) {
            View control = activity.findViewById(id);
            // A missing id fails with the resource's name rather than a bare null check.
            assertNotNull(activity.getResources().getResourceEntryName(id), control);
            centre(activity, control);
        }
    }

    /** Checks the control and touches its centre, as a finger does. */
    private static void touch(Activity activity, View control) {
        int[] at = centre(activity, control);
        // The tap goes to the decor view at the point centre() returned, so whatever view the
        // window routes it to gets it, not necessarily control itself.
        GameFormTestSupport.tap(activity.getWindow().getDecorView(), at[0], at[1]);
        frames(activity);
    }

    /**
     * Scrolls the control into view and returns its centre in the window, after checking that it
     * has a size, lies wholly on the screen below the action bar and is what a touch there reaches.
     */
    private static int[] centre(Activity activity, View control) {
        // Views without an id, such as drawer rows, are named by toString in the messages.
        String name = control.getId() == View.NO_ID ? control.toString() : activity.getResources().getResourceEntryName(control.getId());
        // Asking for the control's own rectangle makes scrolling parents bring it on screen;
        // immediate is true, so no scroll animation is needed.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        frames(activity);
        assertTrue(name + " is not shown", control.isShown());
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        // a tip shown over the screen goes away at the first touch
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing()) {
            GameFormTestSupport.tap(tip.getWindow().getDecorView(), 1, 1);
            frames(activity);
        }
        assertTrue(name + " is covered by a dialog", tip == null || !tip.isShowing());
        View window = activity.getWindow().getDecorView();
        View content = activity.findViewById(android.R.id.content);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        int[] top = new int[2];
        content.getLocationInWindow(top);
        // The home button lies in the action bar above the content view, so only it is exempt from
        // starting below the content's top.
        boolean inActionBar = control.getId() == android.R.id.home;
        assertTrue(name + " is off the screen", at[0] >= 0 && at[0] + control.getWidth() <= window.getWidth()
                && (inActionBar || at[1] >= top[1]) && at[1] + control.getHeight() <= window.getHeight());
        int x = at[0] + control.getWidth() / 2;
        int y = at[1] + control.getHeight() / 2;
        View reached = touched(window, x, y);
        // A touch passes if it lands on control or a view inside it; a control that isn't
        // clickable may instead sit inside the clickable view that takes the touch, as a label
        // inside a clickable row does.
        boolean reaches = reached != null && (isWithin(reached, control) || !control.isClickable() && isWithin(control, reached));
        assertTrue(name + " is not reached by a touch (" + reached + ")", reaches);
        return new int[]{x, y};
    }

    /** The view that a touch at (x, y) in the window goes to: the front-most clickable one. */
    private static View touched(View view, int x, int y) {
        Rect bounds = new Rect();
        // Views that are hidden or don't contain the point are dropped, along with their whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last to first because, in default drawing order, later children
            // are drawn over earlier ones.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = touched(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // An AdapterView is returned even when not clickable, so a touch on a list that no row
        // claims still ends at the list.
        return view.isClickable() || view instanceof android.widget.AdapterView ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        // The walk ends at the top, where getParent yields a parent that is not a View.
        for (Object parent = view; parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper through the frames of a short animation, drawing each one. */
    private static void frames(Activity activity) {
        // Ten rounds of drawing and 50 ms of looper time give half a second per call.
        for (int i = 0; i < 10; i++) {
            GameFormTestSupport.draw(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static <A extends Activity> A started(Activity from, Class<A> type) {
        // The next activity that from started is built from its intent and run through the same
        // start helper, then given frames to draw.
        A activity = StartedActivities.start(Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()));
        frames(activity);
        return activity;
    }
}
