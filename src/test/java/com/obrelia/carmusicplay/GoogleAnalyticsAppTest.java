/*
 * Checks that the application keeps one analytics Tracker per tracker name. The first request
 * creates it, later requests for that name get the same object, and another name gets a different
 * object.
 */
package com.obrelia.carmusicplay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsAppTest {

    @Test
    public void oneTrackerPerNameMadeOnceAndReused() {
        // The cast holds only if Robolectric's application object is a GoogleAnalyticsApp;
        // otherwise it throws.
        GoogleAnalyticsApp app = (GoogleAnalyticsApp) RuntimeEnvironment.getApplication();
        Tracker appTracker = app.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        assertNotNull(appTracker);
        assertSame(appTracker, app.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER));
        assertNotSame(appTracker, app.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER));
    }
}
