/*
 * Creates one analytics tracker per process when the application starts and hands it out through a
 * static getter, which returns null until onCreate has run.
 */
package com.midelor.FourOfAKind;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApp extends Application
{
	// The game's analytics property; the real id is not known.
	private static final String TRACKING_ID = "UA-00000000-1";

	private static Tracker sTracker;

	@Override
	public void onCreate()
	{
		super.onCreate();
		sTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
	}

	public static Tracker tracker()
	{
		return sTracker;
	}
}
