/*
 * Stand-in for Play services analytics' Tracker: each hit is logged under the tag "Analytics"
 * with the tracking id instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
	private final String mTrackingId;

	Tracker(String trackingId)
	{
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> hit)
	{
		Log.i("Analytics", mTrackingId + " " + hit);
	}
}
