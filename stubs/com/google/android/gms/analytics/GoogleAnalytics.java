/*
 * Stand-in for Play services analytics' GoogleAnalytics: hands out trackers that log their hits
 * instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	public static GoogleAnalytics getInstance(Context context)
	{
		// A new instance per call here; the library returns one shared instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
