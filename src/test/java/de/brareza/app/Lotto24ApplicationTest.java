/*
 * Checks the app's start: Robolectric creates the application from the manifest, which reads the
 * base URL, initialises the SDK and logs a new-app-user event. The event is counted by reading the
 * SDK's database file directly. A second onCreate on the same installation must not log it again,
 * with the newAppUserDisplayed preference set after the first start.
 */
package de.brareza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenleren.sdk.D360;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.utilities.Preferences;

/**
 * The start of the app: Robolectric creates the real Lotto24Application from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so that this is the first start of the SDK in its class loader: the SDK
// keeps its state across the tests that share one.
@Config(instrumentedPackages = "de.brareza.app.utilities.config")
public class Lotto24ApplicationTest {

    @Test
    public void startReadsBaseUrlInitialisesSdkAndLogsNewAppUserOnce() {
        Lotto24Application app = (Lotto24Application) RuntimeEnvironment.getApplication();

        // The base URL the start is expected to read.
        assertEquals("http://localhost:8624", Lotto24Constants.sBaseUrl);
        assertNotNull(D360.getSdkOptions());
        assertEquals(1, countNewAppUserEvents(app));
        assertTrue(Preferences.getBoolean("newAppUserDisplayed"));

        // a second start of the same installation
        app.onCreate();
        assertEquals(1, countNewAppUserEvents(app));
    }

    private static int countNewAppUserEvents(Lotto24Application app) {
        // Idling first lets posted work store the event before the table is read.
        ShadowLooper.idleMainLooper();
        String name = app.getString(R.string.d360_new_app_user_event_name);
        // The SDK's database file is opened by path, read-only, apart from the SDK.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("D360storage.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = db.rawQuery("SELECT payload FROM events", null);
            int count = 0;
            while (cursor.moveToNext()) {
                // Quoting the name matches it as a whole JSON string, not as part of a longer
                // name.
                if (cursor.getString(0).contains("\"" + name + "\"")) {
                    count++;
                }
            }
            cursor.close();
            return count;
        } finally {
            // In finally, so the database is closed even when the query throws.
            db.close();
        }
    }
}
