/*
 * Stand-in for the Play Store's billing service. It answers unpaid: nothing is owned until a
 * test's own call to pay() records the item as paid, with no key behind its signatures.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub
{
	private final Context mContext;
	private final Map<String, String> mPayloads = new HashMap<String, String>();
	private final Map<String, String> mPaid = new LinkedHashMap<String, String>();
	private int mOrders = 0;

	public PlayStore(Context context)
	{
		mContext = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		mPayloads.put(sku, developerPayload);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		Bundle answer = ok();
		// The stub answers 0 even for an sku already paid and not consumed, where the real service
		// answers 7, item already owned.
		answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(mContext, 0, screen.putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>(mPaid.values()), signatures = new ArrayList<String>();
		for (String json : data) {
			signatures.add(sign(json));
		}
		Bundle answer = ok();
		answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
		answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mPaid.remove(purchaseToken) != null ? 0 : 8;
	}

	/** Pays for sku as the purchase screen would and returns the Intent that the screen sends back. */
	public synchronized Intent pay(String sku) throws JSONException
	{
		String token = "token" + ++mOrders;
		String json = new JSONObject().put("orderId", "order" + mOrders).put("productId", sku)
				.put("purchaseToken", token).put("developerPayload", mPayloads.get(sku)).toString();
		mPaid.put(token, json);
		return new Intent().putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA, json).putExtra(INAPP_DATA_SIGNATURE, sign(json));
	}

	private static Bundle ok()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, 0);
		return bundle;
	}

	private static String sign(String data)
	{
		return "store-signature-" + Integer.toHexString(data.hashCode());
	}
}
