/*
 * Robolectric tests that call AppActivity's static entry points and check what it logs under the
 * tag game, the intents it starts and its analytics hits. setUp routes the billing bind intent to
 * an in-process PlayStore and starts a loopback PaymentServer pricing only gold, so purchases run
 * through IabHelper, the store's pay() result and the server's answer. Billing callbacks are
 * posted to the main looper from other threads, so tests poll with idleUntil.
 */
package com.midelor.FourOfAKind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.android.vending.billing.PlayStore;
import com.midelor.server.PaymentServer;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	/**
	 * Logged when a returned purchase is refused, whether by the server or before reaching it, as
	 * the last purchase tests expect.
	 */
	private static final String RETRY = "onNativePurchaseFail(your purchase has been failed, please try again!!!)";
	private static boolean serverStarted = false;
	private AppActivity activity;
	private PlayStore store;

	@Before
	public void setUp() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSimSerialNumber("8991101200003204510");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Cleared so each test's sendIAP works with a fresh IabHelper rather than one left by an
		// earlier test.
		AppActivity.mHelper = null;
		store = new PlayStore(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// IabHelper.startSetup binds with this same intent, so it receives the PlayStore binder
		// and Stub.asInterface finds it in process.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "PlayStore"), store);
		if (!serverStarted) {
			// The port comes from the same kPAYMENT_URL that JsonHelper posts to; only gold is
			// priced, at 100, so a silver order is refused as an unknown product.
			PaymentServer.start(new URL(Constant.kPAYMENT_URL).getPort(), Map.of("gold", "100"));
			serverStarted = true;
		}
	}

	private static List<String> told()
	{
		// Entries logged under the tag game, oldest first; the first two come from activity
		// creation (see start), so purchase tests read from index 2.
		return ShadowLog.getLogsForTag("game").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private Intent started()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException
	{
		// Up to 500 rounds of 10 ms, about five seconds, each running what other threads posted to
		// the main looper; on timeout it returns quietly and the caller's assertions decide.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void buy(String sku) throws InterruptedException
	{
		AppActivity.sendIAP("u1", "app1", sku);
		idleUntil(() -> AppActivity.mHelper.mSetupDone && !AppActivity.mHelper.mAsyncInProgress);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void start()
	{
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(Constant.kPACKAGE_NAME);
		assertEquals(AppActivity.class.getName(), launcher.getComponent().getClassName());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(List.of("onNativeSetDeviceID(ffffffff9eaf96589ae7f9747a7b3a18)", "onNativeAppVersion(1)"), told());
	}

	@Test
	public void sendEventGA()
	{
		AppActivity.sendEventGA("table", "deal");
		// The stub Tracker logs the id and the hit map, whose TreeMap keys come out sorted, so
		// action precedes category.
		assertEquals("UA-00000000-1 {action=deal, category=table}", ShadowLog.getLogsForTag("Analytics").get(0).msg);
	}

	@Test
	public void startsOtherApps()
	{
		AppActivity.makeCallSupport("19001234");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL + " tel:19001234", dial.getAction() + " " + dial.getData());
		AppActivity.makeOpenFanpage("https://m.example/page");
		assertEquals("https://m.example/page", started().getDataString());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		AppActivity.makeOpenFanpage("https://m.example/page");
		assertEquals("fb://facewebmodal/f?href=https://m.example/page", started().getDataString());
		AppActivity.openAppStore();
		assertEquals("market://details?id=com.midelor.FourOfAKind", started().getDataString());
		AppActivity.mailFeedback("42");
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND + " support@mail.example", mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Android[42] : Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL + ": \n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
		// With activity checking on, starting an intent that nothing resolves throws; only the web
		// address is registered, so openAppStore is expected to fall back to it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.midelor.FourOfAKind"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		AppActivity.openAppStore();
		assertEquals(web.getData(), started().getData());
	}

	@Test
	public void getPackageInfo()
	{
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(Constant.kPACKAGE_NAME).signatures = new Signature[] {new Signature("0102")};
		activity.getPackageInfo();
		assertEquals("DKYj4oVfLHXIQq0wL+gg5BtNGX0=\n", ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
	}

	@Test
	public void purchasePaid() throws Exception
	{
		buy("gold");
		// 10001 has to equal the request code the flow was launched with, as
		// IabHelper.handleActivityResult ignores any other; pay records gold as owned and returns
		// the screen's result.
		activity.onActivityResult(10001, Activity.RESULT_OK, store.pay("gold"));
		idleUntil(() -> told().contains("onNativePurchaseSucceed(100)"));
		assertTrue(told().contains("onNativePurchaseSucceed(100)"));
	}

	@Test
	public void purchaseCancelledOrForged() throws Exception
	{
		buy("gold");
		activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("onNativePurchaseFail()"), told().subList(2, 3));
		buy("gold");
		// The result holds a silver purchase after gold was asked for; nothing may be logged under
		// orderData:, so the refusal comes before any post to the server.
		activity.onActivityResult(10001, Activity.RESULT_OK, store.pay("silver"));
		assertEquals(List.of("onNativePurchaseFail()", RETRY), told().subList(2, 4));
		assertTrue(ShadowLog.getLogsForTag("orderData:").isEmpty());
	}

	@Test
	public void purchaseRefusedByServer() throws Exception
	{
		buy("silver");
		activity.onActivityResult(10001, Activity.RESULT_OK, store.pay("silver"));
		idleUntil(() -> told().contains(RETRY));
		assertEquals(List.of(RETRY), told().subList(2, told().size()));
	}

	@Test
	public void restore() throws Exception
	{
		// Gold is paid before sendIAP, so the store's getPurchases reports it owned and the credit
		// is expected without any result from the purchase screen.
		store.pay("gold");
		AppActivity.sendIAP("u1", "app1", "gold");
		idleUntil(() -> told().contains("onNativePurchaseSucceed(100)"));
		assertTrue(told().contains("onNativePurchaseSucceed(100)"));
	}
}
