/*
 * Keeps one static list of controllers across all tests. start() sets each activity up and records
 * it; closeAll(), which LuckyTestSupport.stop() calls, closes them in start order and empties the
 * list so nothing carries over to the next test.
 */
package de.brareza.app;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities a test starts, destroyed after it: a destroyed activity drops its loaders' late
 * answers and draws no more frames, which would otherwise reach the next test.
 */
public final class StartedActivities {
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    public static <A extends Activity> A start(ActivityController<A> activity) {
        activities.add(activity.setup());
        return activity.get();
    }

    public static void closeAll() {
        for (ActivityController<?> activity : activities) {
            activity.close();
        }
        activities.clear();
    }

    private StartedActivities() {
    }
}
