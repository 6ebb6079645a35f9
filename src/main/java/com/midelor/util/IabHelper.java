/*
 * Wraps Play's billing service for in-app items. startSetup binds to it, and the inventory query,
 * purchase flow and consume calls then go through the bound mService, so they report ERROR if
 * called before setup has connected. Query and consume do their work on a Task thread and report
 * on the main looper. A purchase instead launches the store's screen and ends when the activity
 * hands its result to handleActivityResult. Only one purchase listener and request code are held,
 * so a new purchase replaces the pending one.
 */
package com.midelor.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import static com.android.vending.billing.IInAppBillingService.*;

import java.util.List;

/**
 * Talks to Play's in-app billing service (API 3, in-app items). Calls that wait on the service
 * run off the UI thread and report back on it.
 */
public class IabHelper
{
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	// Failures of the helper itself, beside the service's own response codes
	private static final int ERROR = -1001;
	/**
	 * Given by handleActivityResult when the purchase screen returns RESULT_CANCELED, before any
	 * response code is looked at.
	 */
	public static final int USER_CANCELLED = -1005;

	public boolean mSetupDone = false;
	/**
	 * Set by each Task and by launchPurchaseFlow, and cleared just before the matching listener is
	 * called.
	 */
	public boolean mAsyncInProgress = false;

	private final Context mContext;
	/**
	 * Bound to the main looper whatever thread builds the helper, so every Task reports on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	/**
	 * Zero until a purchase is launched; handleActivityResult ignores any other code.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context)
	{
		mContext = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				int response;
				try {
					mService = IInAppBillingService.Stub.asInterface(binder);
					// A response of 0 means API 3 in-app items are supported; any exception, such
					// as a null service from asInterface, becomes ERROR below.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = ERROR;
				}
				mSetupDone = response == 0;
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful" : "In-app billing unsupported"));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// Later calls then fail on the null service and report ERROR through their catch
				// blocks.
				mService = null;
			}
		};
		// When nothing answers the bind intent the listener is told at once; otherwise it hears
		// later from onServiceConnected.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(ERROR, "Billing service unavailable"));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// Built before the thread starts and passed to the listener even on failure, when it stays
		// empty.
		final Inventory inventory = new Inventory();
		new Task() {
			IabResult work() throws Exception
			{
				// With a null continuation token only the first page of owned items is read.
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				int response = owned.getInt(RESPONSE_CODE);
				if (response == 0) {
					List<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
					List<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
					for (int i = 0; i < data.size(); i++) {
						inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
				}
				return new IabResult(response, "Inventory query");
			}

			void report(IabResult result)
			{
				listener.onQueryInventoryFinished(result, inventory);
			}
		}.start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
	{
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt(RESPONSE_CODE);
			// A refusal is reported straight away without touching the stored listener, request
			// code or busy flag.
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			// Stored before the screen starts so handleActivityResult can match the result to this
			// purchase.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mAsyncInProgress = true;
			PendingIntent screen = buy.getParcelable(BUY_INTENT);
			activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			mAsyncInProgress = false;
			listener.onIabPurchaseFinished(new IabResult(ERROR, "Purchase flow failed: " + e), null);
		}
	}

	/**
	 * Takes the result of the purchase flow; returns false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode) {
			return false;
		}
		mAsyncInProgress = false;
		// Missing data or a missing code both give ERROR; for example, RESULT_OK with null data is
		// reported as a failed purchase.
		int response = data == null ? ERROR : data.getIntExtra(RESPONSE_CODE, ERROR);
		IabResult result;
		Purchase purchase = null;
		// Cancellation is checked first, so RESULT_CANCELED with null data gives USER_CANCELLED
		// rather than ERROR.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(USER_CANCELLED, "User cancelled");
		} else if (response != 0) {
			result = new IabResult(response, "Purchase failed");
		} else {
			try {
				purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA),
						data.getStringExtra(INAPP_DATA_SIGNATURE));
				result = new IabResult(0, "Purchase successful");
			} catch (Exception e) {
				result = new IabResult(ERROR, "Unreadable purchase data");
			}
		}
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Task() {
			IabResult work() throws Exception
			{
				int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				return new IabResult(response, "Consuming " + purchase.getSku());
			}

			void report(IabResult result)
			{
				listener.onConsumeFinished(purchase, result);
			}
		}.start();
	}

	/**
	 * Runs work() off the UI thread, then report() on it; the helper is busy in between.
	 */
	private abstract class Task extends Thread
	{
		Task()
		{
			mAsyncInProgress = true;
		}

		abstract IabResult work() throws Exception;

		abstract void report(IabResult result);

		@Override
		public void run()
		{
			IabResult result;
			try {
				result = work();
			} catch (Exception e) {
				// Any exception, including one from a null mService, becomes an ERROR result that
				// is still reported to the listener.
				result = new IabResult(ERROR, "Billing service failed: " + e);
			}
			final IabResult done = result;
			mHandler.post(new Runnable() {
				public void run()
				{
					// Cleared before the listener runs, so a listener may start the next call.
					mAsyncInProgress = false;
					report(done);
				}
			});
		}
	}
}
