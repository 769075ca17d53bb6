/*
 * Tests the push settings screen opened from the main drawer. It toggles a result channel, picks a
 * jackpot threshold and toggles that threshold's switch, then opens a second MainActivity and
 * checks that the stored choices are shown there. waitFor polls the main looper for up to 10
 * seconds. toggle relies on it, waiting until PushUtils reports the new subscription and the
 * switch can be clicked again. The last assertion confirms exactly the two chosen channels are
 * subscribed.
 */
package de.brareza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.push.PushUtils;
import de.brareza.app.views.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Push settings (issue 11): the drawer's push row, a switch per channel and the jackpot
 * threshold, stored and shown again on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationFragmentTest {

    @After
    public void tearDown() {
        StartedActivities.closeAll();
    }

    private static void waitFor(BooleanSupplier done) {
        // Ten-second deadline; once it passes, assertTrue fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs posted main-thread work so that background results reach the UI, and the
            // short sleep gives other threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static MainActivity pushSettingsFromDrawer() {
        MainActivity main = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.main_drawer_list)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Flips a switch as a tap does and waits until the change is stored and the switches unlock. */
    private static void toggle(MainActivity main, int id, String channel) {
        CompoundButton button = (CompoundButton) main.findViewById(id);
        // The target state is read before the click, because the click flips it.
        boolean on = !button.isChecked();
        button.performClick();
        waitFor(() -> PushUtils.getChannelSubscription(channel) == on && button.isClickable());
    }

    @Test
    public void channelSwitchesAndJackpotThresholdAreStoredAndShownOnNextStart() {
        MainActivity main = pushSettingsFromDrawer();
        assertEquals(main.getString(R.string.push_notifications), main.getTitle());

        toggle(main, R.id.l6of49ResultsSw, "lotto.result");
        main.findViewById(R.id.ejpAlarmTV).performClick();
        assertTrue(main.findViewById(R.id.pickerContainer).isShown());
        ((NumberPicker) main.findViewById(R.id.picker)).setValue(2);
        main.findViewById(R.id.okBtn).performClick();
        // Picker value 2 selects the threshold labelled 40.000.000, and the 15 switch is then
        // hidden.
        assertEquals("40.000.000", ((TextView) main.findViewById(R.id.ejpAlarmTV)).getText().toString());
        assertFalse(main.findViewById(R.id.ejpAlarm15).isShown());
        toggle(main, R.id.ejpAlarm40, "ejp.jackpot.40");

        MainActivity next = pushSettingsFromDrawer();

        assertTrue(((CompoundButton) next.findViewById(R.id.l6of49ResultsSw)).isChecked());
        assertFalse(((CompoundButton) next.findViewById(R.id.ejpResultsSw)).isChecked());
        assertTrue(((CompoundButton) next.findViewById(R.id.ejpAlarm40)).isChecked());
        // Only lotto.result and ejp.jackpot.40 were switched on, so exactly two channels are
        // subscribed.
        assertEquals(2, PushUtils.getAllSubscribedChannelsList().size());
    }
}
