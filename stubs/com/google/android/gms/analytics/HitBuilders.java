/*
 * Stand-in for Play services analytics' HitBuilders: an event hit is a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders
{
	public static class EventBuilder
	{
		private final Map<String, String> mHit = new TreeMap<String, String>();

		public EventBuilder setCategory(String category)
		{
			// Plain key names here; the library's builder uses its own parameter keys.
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			mHit.put("action", action);
			return this;
		}

		public Map<String, String> build()
		{
			return mHit;
		}
	}
}
