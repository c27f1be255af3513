/*
 * Application class that keeps the application context in a static field set in onCreate and
 * lazily builds one analytics tracker per TrackerName, caching it in a map. getTracker is
 * synchronized so two callers cannot create the same tracker twice. getAppContext returns null
 * until onCreate has run.
 */
package com.obrelia.carmusicplay;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obrelia.common.util.access.Constant;

import java.util.HashMap;

public class GoogleAnalyticsApp extends MyMultiDexApplication implements Constant {
	private static Context app_context;
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		app_context = this.getApplicationContext();
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			// Both branches use the same configuration, so each name gets its own tracker with
			// identical settings.
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.analytics);
			} else {
				t = analytics.newTracker(R.xml.analytics);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
	public static final synchronized Context getAppContext()
	{
		return app_context;
	}
}
