package com.midelor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON, the signature of that JSON, and the
 * fields read from it.
 */
public class Purchase
{
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	public Purchase(String json, String signature) throws JSONException
	{
		// Only malformed JSON throws; missing fields read as "" through optString.
		JSONObject o = new JSONObject(json);
		// Kept exactly as given, since the signature is over this text.
		mOriginalJson = json;
		mSignature = signature;
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
