/*
 * Robolectric tests of the location helpers against a shadow LocationManager that has GPS and
 * network providers enabled. The fix helper builds a Location at one fixed coordinate and also
 * registers it as that provider's last known fix, so each test stores fixes first and then queries
 * the finder or requester. assertSameFix compares only provider and time, so a returned fix counts
 * as the same even when it is another Location object.
 */
package com.selsavik.androidstdlib.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationFinderTest {

    /**
     * Records every fix it is given, so a test can count how many updates reached the listener;
     * the other callbacks are left empty.
     */
    private static class Fixes implements LocationListener {
        final List<Location> received = new ArrayList<Location>();

        @Override
        public void onLocationChanged(Location location) {
            received.add(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private Context context;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled in every test so that the code under test can query either of
        // them.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private Location fix(String provider, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Registering replaces any earlier last known fix of the same provider, which the
        // requester test relies on when it stores a second fix.
        locationManager.setLastKnownLocation(provider, location);
        return location;
    }

    private static void assertSameFix(Location expected, Location actual) {
        assertEquals(expected.getProvider(), actual.getProvider());
        assertEquals(expected.getTime(), actual.getTime());
    }

    /**
     * The network fix is newer but has 500 m accuracy; the GPS fix is 1000 ms older with 20 m
     * accuracy. It is expected because 20 is within 100 and now - 1000 is later than the cutoff
     * now - MAX_TIME.
     */
    @Test
    public void finderReturnsMostAccurateRecentFix() {
        long now = System.currentTimeMillis();
        fix(LocationManager.NETWORK_PROVIDER, 500, now);
        Location gps = fix(LocationManager.GPS_PROVIDER, 20, now - 1000);

        LastLocationFinder finder = PlatformSpecificImplementationFactory.getLastLocationFinder(context);

        assertSameFix(gps, finder.getLastBestLocation(100, now - LocationConstants.MAX_TIME));
    }

    @Test
    public void staleFixIsReturnedAndOneUpdateRequested() {
        long now = System.currentTimeMillis();
        // Stored at now - 2 * MAX_TIME, which is before the cutoff now - MAX_TIME passed below, so
        // the only available fix is stale.
        Location old = fix(LocationManager.NETWORK_PROVIDER, 50, now - 2 * LocationConstants.MAX_TIME);
        LastLocationFinder finder = PlatformSpecificImplementationFactory.getLastLocationFinder(context);
        Fixes fixes = new Fixes();
        finder.setChangedLocationListener(fixes);

        assertSameFix(old, finder.getLastBestLocation(100, now - LocationConstants.MAX_TIME));
        // whichever provider the finder asked: only its first fix is passed on
        for (int i = 0; i < 2; i++) {
            // Two rounds over both providers send four fixes stamped with the current time, and
            // the listener must receive exactly one of them.
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fresh = new Location(provider);
                fresh.setTime(now);
                locationManager.simulateLocation(fresh);
                // Runs the pending main-looper tasks so that each simulated fix is delivered
                // before the next one is sent.
                ShadowLooper.idleMainLooper();
            }
        }

        assertEquals(1, fixes.received.size());
    }

    /**
     * A recent GPS fix is stored before the requester is built and is then overwritten by a stale
     * one. After a status change, the requester must still report the recent fix and its latitude,
     * and the listener must have received exactly one fix.
     */
    @Test
    public void requesterStartsWithRecentLastKnownFixAndKeepsIt() {
        Location recent = fix(LocationManager.GPS_PROVIDER, 10, System.currentTimeMillis());
        Fixes fixes = new Fixes();

        LocationRequester requester = new LocationRequester(context, fixes);
        // Overwrites the provider's last known fix with one that is older than MAX_TIME.
        fix(LocationManager.GPS_PROVIDER, 10, System.currentTimeMillis() - 2 * LocationConstants.MAX_TIME);
        // A status change with status 0 and no extras, sent after the stale fix has been stored.
        requester.onStatusChanged(LocationManager.GPS_PROVIDER, 0, null);

        assertSameFix(recent, requester.getLocation());
        assertEquals(52.52, requester.getLatitude(), 0.0001);
        assertEquals(1, fixes.received.size());
    }
}
