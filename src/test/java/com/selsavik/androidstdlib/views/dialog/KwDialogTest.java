/*
 * Builds a KwDialog on a Robolectric activity with a title, a message, a positive button with a
 * listener and a negative button with a null listener, then shows the AlertDialog and reads its
 * views by id. It shows that a null negative listener still gives a visible negative button with
 * the label the test expects. It also shows that with two buttons only the first vertical divider
 * is visible, and that clicking button1 reaches the positive listener.
 */
package com.selsavik.androidstdlib.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.selsavik.androidstdlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwDialogTest {

    @Test
    public void showsTitleMessageAndButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] clicked = new boolean[1];
        KwDialog builder = KwDialog.builder(activity);
        builder.setTitle("Gewinnabfrage");
        builder.setMessage("Ihr Tipp hat gewonnen.");
        builder.setPositiveButton("Anzeigen", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        // The cast fixes which setNegativeButton overload a null argument goes to.
        builder.setNegativeButton((View.OnClickListener) null);

        AlertDialog dialog = builder.dialog();
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("Gewinnabfrage", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Ihr Tipp hat gewonnen.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        TextView negative = (TextView) dialog.findViewById(android.R.id.button2);
        assertEquals("Abbrechen", negative.getText().toString());
        assertEquals(View.VISIBLE, negative.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.divider_ver_one).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.divider_ver_two).getVisibility());
        // performClick calls the listener at once on this thread, so the flag can be checked on
        // the next line.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(clicked[0]);
    }
}
