/*
 * Runs the cocos2d-x game's Android side and bridges it to native code. onCreate publishes the
 * activity and a main-thread Handler in static fields, so the static methods that native code
 * calls can reach them; it also reports a derived device ID and the APK version code to native
 * code. A purchase goes through these steps: sendIAP sets up billing on first use and polls until
 * setup is done, then sendPurchase starts the billing flow with a random payload. The finished
 * listener checks that payload and consumes the item, and PayMentTask posts the receipt to the
 * payment server. Every outcome goes back to native code on the GL thread.
 */
package com.midelor.FourOfAKind;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.midelor.util.IabHelper;
import com.midelor.util.IabResult;
import com.midelor.util.Inventory;
import com.midelor.util.JsonHelper;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity
{
	
	private static final int RC_SIGN_IN = 0;
	private final int CODE_LOGIN_DONE = 1;
	static boolean userClick = false;
	
	SharedPreferences mPrefs = null;

	/**
	 * Payload of the purchase flow most recently launched; the purchase-finished check compares
	 * against it, so a second launch replaces the value the first one's result is checked against.
	 */
	private static String strPayload = "";
	/**
	 * Works out to 21,600,000 milliseconds.
	 */
	private final int CACHE_DURATION_SIX_HOUR = 1000 * 60 * 60 * 6; // 360
																	// minutes
	// Debug tag, for logging
	private static final String TAG = "MideLor";

	/**
	 * Delay in milliseconds used by sendIAP's retry loop: 500 when the helper was just created,
	 * otherwise 0.
	 */
	static int timeDelay = 0;
	/**
	 * Static and created lazily, so one billing helper serves the process; onActivityResult and
	 * the listeners read it without their own setup.
	 */
	public static IabHelper mHelper = null;
	public Runnable taskInitPurchase;
	public Runnable taskPurchase;
	public static Handler mHandler;
	/**
	 * Static handle the static entry points use in place of an instance; it is null until onCreate
	 * has run.
	 */
	public static AppActivity me = null;
	public static String uDeviceID = null;
	public static boolean isActivityStarted = false;
	public static int iLoginType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keep screen display on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Created on the thread running onCreate, so every Runnable posted to it runs on that
		// thread rather than the GL thread.
		mHandler = new Handler();
		
		me = this;
		getDeviceId_2();
		// Create emulation directory on SD Card
		createFolder();
		
		// Get current version of APK
		getVersion();
	}
	
	private void  getVersion()
	{
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(Constant.kPACKAGE_NAME, 0);
		    int currVer = pInfo.versionCode;
		    onNativeAppVersion(currVer);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Builds a UUID whose high 64 bits are the hash of the Android ID, sign-extended, and whose
	 * low 64 bits hold the IMEI hash in the upper 32 bits and the SIM serial hash in the lower 32.
	 */
	public String getDeviceId_2()
	{		
		TelephonyManager tm = (TelephonyManager) getBaseContext()
		        .getSystemService(Context.TELEPHONY_SERVICE);
		    // Concatenating with "" turns a null return into the text "null", so hashCode never
		    // runs on null.
		    String tmDevice = "" + tm.getDeviceId();
		    String tmSerial = "" + tm.getSimSerialNumber();
		    String androidId = "" + Settings.Secure.getString(
		                              getContentResolver(),
		                              Settings.Secure.ANDROID_ID);
		    UUID deviceUuid = new UUID(androidId.hashCode(),
		                        ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		    uDeviceID = deviceUuid.toString();
		    // With the four dashes removed, the ID is 32 hex characters.
		    uDeviceID  = uDeviceID.replace("-", "");
		    this.onNativeSetDeviceID(uDeviceID);
			
		    return uDeviceID;
	}
	
	public void createFolder()
	{
		/*
		 * Create emulation directory on SD Card 
		 */
		File folder = new File(Constant.kSDCARD_PATH);		 
		// mkdir creates only the last path element and its boolean result is ignored, so a missing
		// parent directory leaves the folder absent without any error.
		if (!folder.exists()) 
		{
			folder.mkdir();
		}
	}
	
	public void getPackageInfo()
	{
		
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
				    Constant.kPACKAGE_NAME, 
				    PackageManager.GET_SIGNATURES);
			// Logs a Base64 SHA-1 digest for each signing certificate; failures are only logged.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
			} catch (PackageManager.NameNotFoundException e) {
				Log.d("KeyHash:", "Generagate keyhash failed coz name exception");
			} catch (NoSuchAlgorithmException e) {
			 	Log.d("KeyHash:", "Generagate keyhash failed coz algorithm exception");
		}	 	
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, com.midelor.util.Purchase purchase)
		{
			if (result.isFailure()) {
				Log.d(TAG, "IAP____faild");
				// A user cancel sends an empty message, so native code can tell it apart from a
				// real failure, which gets the retry text.
				if(result.getResponse() == IabHelper.USER_CANCELLED)
				{
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onNativePurchaseFail("");
						}
					});
				}
				else{
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onNativePurchaseFail("your purchase has been failed, please try again!!!");
						}
					});
					
				}
				// handle error here
			} else if (!verifyDeveloperPayload(purchase)) {
				// The billing result succeeded, but the payload does not match the one this
				// session generated, so the purchase is treated as failed and is not consumed.
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						onNativePurchaseFail("your purchase has been failed, please try again!!!");
					}
				});

			} else {

				// Consuming lets the same SKU be bought again; the server report happens only
				// after the consume succeeds.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(com.midelor.util.Purchase purchase, IabResult result)
		{

			// Both new purchases and owned items found by the inventory query come through here,
			// so either kind is reported to the payment server.
			if (result.isSuccess()) {

				Log.d(TAG, "IAP success");
				sendPayment(purchase.getOriginalJson(), purchase.getSignature());
			}
			
			
			else {

				// Handle error

				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						onNativePurchaseFail("your purchase has been failed, please try again!!!");
					}
				});

			}

		}
	};
	public void initIAP()
	{

		// Runs setup only once per process; later calls return at once, whether or not the first
		// setup has finished.
		if (mHelper == null) {

			mHelper = new IabHelper(AppActivity.this);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// handle error
						Log.d(TAG, "Problem setting up in-app billing: " + result);

					} else {
						// Re-checks the static helper because the callback arrives asynchronously.
						if (mHelper == null)
							return;
						Log.d(TAG, "Setup successful. Querying inventory.");
						// Querying inventory right after setup finds purchases that were never
						// consumed and reports them.
						mHelper.queryInventoryAsync(mGotInventoryListener);

					}
				}
			});
		}

	}

	
	public static void sendIAP(String uid, String app_id, String sku)
	{
		Log.d("sendIAP:", ">>>>>>>>>>>>>>" + sku);
		{

			// Resets the delay so that, when the helper already exists, the first attempt runs at
			// once.
			timeDelay = 0;
			if( mHelper == null )
			{
				timeDelay = 500;
				me.initIAP();
				Log.d("sendIAP:", "mHelper == null");
			}
			me.taskInitPurchase = new Runnable() {
				@Override
				public void run()
				{
					// Polls until setup is done; each retry reposts the same Runnable with
					// timeDelay, so the wait is unbounded if setup never succeeds.
					if (!mHelper.mSetupDone)
					{
						Log.d("sendIAP:", "not init done");
						// Retry until setup has finished
						mHandler.removeCallbacksAndMessages(null);
						// Clearing with null removes every pending callback on the shared handler,
						// including any queued purchase task, before the retry is queued.
						mHandler.postDelayed(me.taskInitPurchase,
								timeDelay);

					} else {

						me.sendPurchase(uid, app_id, sku);

					}

				}
			};
			// Example: on a first call, the helper is created and this check runs 500 ms later; it
			// keeps reposting every 500 ms until mSetupDone is true, then calls sendPurchase.
			mHandler.postDelayed(me.taskInitPurchase, timeDelay);
		}

	}
	
	public void sendPurchase(final String uid, final String app_id, final String sku) {
		me.taskPurchase = new Runnable() {
			@Override
			public void run()
			{
				// If another billing operation is still running, the request is silently dropped
				// with no fail callback to native code.
				if (mHelper.mAsyncInProgress)
				{
				}
				else
				{
					// A fresh payload is made for each launch and stored in strPayload for the
					// later check.
					strPayload = genaratePayLoad(uid, app_id);
					mHelper.launchPurchaseFlow(me, sku, RC_REQUEST, mPurchaseFinishedListener, strPayload);
				}
			}
		};
		mHandler.postDelayed(me.taskPurchase, 0);
	}
	
	/**
	 * Runs the HTTP report off the main thread, then parses the server's JSON on the main thread.
	 */
	private class PayMentTask extends AsyncTask<String, Void, String> {
		
		String data;

		protected String doInBackground(String... params) {
			String orderData = params[0];
			String signature = params[1];
			
			// params must hold the original purchase JSON at index 0 and its signature at index 1,
			// in the order sendPayment passes them.
			return JsonHelper.postPayment(orderData, signature);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				JSONObject obj = new JSONObject(result);

				// The server sends code as a string; only 0 counts as success, and only then is
				// money read.
				int code = Integer.parseInt(obj.getString("code"));
				String message = obj.getString("message");
				
				Log.e(TAG, "response: " + result);
				Log.e(TAG, "code: " + code);
				Log.e(TAG, "message: " + message);
				
				if(code == 0){
					
					final String money = obj.getString("money");
					Log.e(TAG, "money: " + money);
					
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onNativePurchaseSucceed(money);
						}
					});
					
					Log.e(TAG, "money:>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + money);
					
				} else {

					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onNativePurchaseFail("your purchase has been failed, please try again!!!");
						}
					});

				}
				

			} catch (Exception e) {
				// A null result, malformed JSON, a missing key or a non-numeric code ends here,
				// and native code gets neither a success nor a fail callback.
				e.printStackTrace();
			}
		}
	}
	
	private void sendPayment(String orderData, String signature){
		Log.d("orderData:", orderData);
		Log.d("signature:", signature);
		new PayMentTask().execute(orderData, signature);
	}
	
	private String genaratePayLoad(String ttid, String app_id)
	{
		
		JSONObject object = new JSONObject();
		
		// Draws a random number in [0, 2^130) and writes it in base 32, so it has at most 26
		// digits, since 130 / 5 = 26.
		String strRand = new BigInteger(130, random).toString(32);
		try
		{
			// put only throws for a null key or a non-finite number, neither of which occurs here,
			// so the empty catch is never reached in practice.
			object.put("uid", ttid);
			object.put("aid", app_id);
			object.put("payload", strRand );
		}
		catch(Exception e)
		{
			
		}
		
			
		String payload = object.toString();
		
		Log.d(TAG, "genaratePayLoad: " + payload);
		return payload;
	}

	boolean verifyDeveloperPayload(com.midelor.util.Purchase p)
	{
		String payload = p.getDeveloperPayload();
		
		// Matches the whole JSON text without regard to case against the value stored at launch; a
		// purchase from an earlier launch carries a different payload and fails.
		return payload.equalsIgnoreCase(strPayload );
	}


	
	static public void sendEventGA(String cate,String action)
	{
		// Static entry for native code; it forwards through me, so it needs onCreate to have run.
		me.onSendEventGa(cate, action);
	}
	
	public void onSendEventGa(String cate,String action)
	{
		MyApp.tracker().send(new HitBuilders.EventBuilder()
	    .setCategory(cate)
	    .setAction(action)
	    .build());
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The helper handles only its own request code; any other result, or any result before
		// billing exists, goes to the superclass.
		if (mHelper == null
				|| !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	
		super.onSaveInstanceState(outState);
		
	}
	static public void makeCallSupport(String number)
	{
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + number));
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			me.startActivity(callIntent);
		} catch (Exception e) {
			Log.e("helloandroid dialing example", "Call failed", e);
		}
	}
	
	static public void makeOpenFanpage(String url)
	{
		Uri uri;
		try {
			// Probes for a specific installed app; if it is present, the page opens through that
			// app's own URI scheme, otherwise the plain url opens in whatever handles it.
			me.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			uri = Uri.parse("fb://facewebmodal/f?href=" + url);
		} catch (PackageManager.NameNotFoundException e) {
			uri = Uri.parse(url);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		me.startActivity(intent);
	}


	public static void openAppStore()
	{

		final String appPackageName = me.getPackageName(); 
		
		// Tries the store app's market scheme first and falls back to the web page when no
		// activity handles it.
		try {
		    me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
		
	}
	
	public static void mailFeedback( String uid )
	{
		// Puts the device maker and model into the mail body so feedback can be matched to
		// hardware.
		String namePhone = Build.MANUFACTURER + " "+Build.MODEL;
	 
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	     
	    try {
	        String[] aEmailList = { "support@mail.example" };
	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android["+uid+"] : Feedback" );
	        emailIntent.setType("text/plain");
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, namePhone + ": \n\n");
	        me.startActivity(emailIntent);
	    } catch(Exception e) {
	    }
	}

	/**
	 * Implemented in the native game library; the static ones are called from runOnGLThread
	 * Runnables so they run on the GL thread.
	 */
	public native void onNativeAppVersion( int pkgVer );
	public native void onNativeSetDeviceID(String uDeviceID);
	private native static void onNativePurchaseSucceed(String money);
	private native static void onNativePurchasePWSucceed();
	private native static void onNativePurchaseFail(String message);
	public native void onNativeSetFacebookID( String uDeviceID);
	
	
	
	// Arbitrary request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	//check item is already owned
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			
			if (result.isFailure()) {
				// handle error here
				Log.d(TAG, "Failed to query inventory: " + result);
			}
			else {
				
				
				// Only the first owned SKU that has a purchase record is consumed per query,
				// because of the break; the others stay owned until a later query.
				List<String> ids = inventory.getAllOwnedSkus();

				for (String id : ids ) {
					
					Log.e("Id inventory", id);
					com.midelor.util.Purchase gasPurchase = inventory.getPurchase(id);
					if(gasPurchase != null){

						mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
						break;	 
					}
				
				}
				
			}

		};

	};
    /**
     * Initialized with the instance, so it exists before any payload is generated.
     */
    private SecureRandom random = new SecureRandom();
}
