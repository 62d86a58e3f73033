/*
 * Drives the SDK's billing calls through UnityHost by numeric API id and a JSON argument string,
 * then reads the JSON answers sent back to UnityPlayer and the order status kept by StubServer's
 * platform for the signed-in member. setUp routes the Play billing bind intent to
 * InAppBillingService and keeps a client on the same binder, so tests can list and build owned
 * purchases themselves. Tests rewrite the game's market type and billing key and flip the paid
 * flags of the three store libraries; tearDown restores the seeded values and clears every flag,
 * so no test sees another's setup.
 */
package com.fenvozo.stovesdk;

import static com.fenvozo.stovesdk.StartJobsTest.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.GoogleIabFragment;
import com.fenvozo.stovesdkcore.fragment.NStoreIabFragment;
import com.fenvozo.stovesdkcore.fragment.TStoreIabFragment;
import com.nhn.nstore.billing.NStoreBilling;
import com.skplanet.dodo.IapPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import stubserver.Platform;
import stubserver.StubServer;

/** The billing jobs, called as Unity calls them, against the platform and store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

	private UnityHost host;
	private Platform.Game game;
	/**
	 * The game's own market and key, saved before any test edits them so tearDown can write them
	 * back.
	 */
	private String seededMarket;
	private String seededKey;
	private IInAppBillingService playStore;

	@Before
	public void setUp() throws Exception {
		host = new UnityHost();
		game = StubServer.platform().game("EXAMPLEGAME_GOOGLE");
		seededMarket = game.market_type;
		seededKey = game.in_app_billing_key;
		// Robolectric answers a bindService with this action and package by handing over the
		// binder below, so the SDK's Play billing connection reaches InAppBillingService.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		android.os.IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), binder);
		// A client on the same binder the SDK gets, used to read and check the service's purchase
		// lists directly.
		playStore = IInAppBillingService.Stub.asInterface(binder);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
		game.market_type = seededMarket;
		game.in_app_billing_key = seededKey;
		InAppBillingService.setPaidForTest(null);
		IapPlugin.setPaidForTest(false);
		NStoreBilling.setPaidForTest(false);
	}


	/**
	 * Counts the messages before settling so only the answers produced by the pending work are
	 * returned, not earlier ones.
	 */
	private List<String> settle() throws InterruptedException {
		int before = UnityPlayer.sentMessages.size();
		host.settle();
		return UnityHost.sentSince(before);
	}

	private Platform.Member player() {
		return StubServer.platform().memberById("player@example.com");
	}

	/** The game's Play key becomes a key pair of the test's, and the Play stand-in is paid with it. */
	private void payOnPlay() throws Exception {
		// A fresh 1024-bit RSA pair per call; the public half, Base64 without line breaks, becomes
		// the game's billing key, and the private half is handed to the billing service by
		// setPaidForTest.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair key = generator.generateKeyPair();
		game.in_app_billing_key = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
		InAppBillingService.setPaidForTest(key.getPrivate());
	}

	/**
	 * The most recently opened activity; assumes host.screens is not empty.
	 */
	private Activity screen() {
		return host.screens.get(host.screens.size() - 1);
	}

	@Test
	public void marketItemListAnswersTheGameCatalogue() throws Exception {
		host.signIn("player@example.com", 1);
		// API 15 with no argument must send exactly one answer, which carries the catalogue of
		// three items.
		JSONObject list = only(host.call(15, null));
		assertEquals(list.toString(), 0, list.getInt("return_code"));
		assertEquals(15, list.getInt("api_id"));
		assertTrue(list.getString("request_id").length() > 0);
		JSONArray items = list.getJSONObject("context").getJSONArray("item_info");
		assertEquals(3, items.length());
		assertEquals("gem_100", items.getJSONObject(0).getString("market_item_id"));
		assertEquals("Y", items.getJSONObject(2).getString("subscribe_yn"));
	}

	@Test
	public void unpaidPlayPurchaseFailsAndDropsTheRestoreRecord() throws Exception {
		host.signIn("player@example.com", 1);
		// API 5 for item 1001 with nothing paid: one answer, code 31002, while the server order
		// stays ORDERED.
		JSONObject answer = only(host.call(5, "{\"item_id\":\"1001\"}"));
		assertTrue(host.topFragment() instanceof GoogleIabFragment);
		assertEquals(answer.toString(), 31002, answer.getInt("return_code"));
		assertEquals("ORDERED", player().orders.get(answer.getString("order_id")).status);
		// No restore record is left behind after the failure.
		assertTrue(StoveShare.getPurchaseRestoreInfoList(host.plugin.get()).isEmpty());
	}

	@Test
	public void paidPlayPurchaseIsConfirmedAndConsumed() throws Exception {
		payOnPlay();
		host.signIn("player@example.com", 1);
		// A paid Play purchase sends no answer yet; the SDK waits for the store screen's result.
		assertTrue(host.call(5, "{\"item_id\":\"1001\"}").isEmpty());
		// The store's purchase screen answers with the purchase it signed.
		Bundle owned = playStore.getPurchases(3, host.plugin.get().getPackageName(), "inapp", null);
		// Builds the result the store screen would return, from the first purchase data and
		// signature the billing service lists.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0))
				.putExtra("INAPP_DATA_SIGNATURE", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0));
		shadowOf(screen()).callOnActivityResult(10001, Activity.RESULT_OK, result);
		JSONObject answer = only(settle());
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals("PAID", player().orders.get(answer.getString("order_id")).status);
		// An empty item list after confirmation means the purchase was consumed.
		assertTrue(playStore.getPurchases(3, host.plugin.get().getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void playPurchaseStopsOnAnUnknownItemOrWithoutBillingKey() throws Exception {
		game.in_app_billing_key = null;
		host.signIn("player@example.com", 1);
		// With the key null, item 9999 still answers 20011, so the item lookup is checked before
		// the missing key, which gives 31109 for item 1001.
		assertEquals(20011, only(host.call(5, "{\"item_id\":\"9999\"}")).getInt("return_code"));
		assertEquals(31109, only(host.call(5, "{\"item_id\":\"1001\"}")).getInt("return_code"));
	}

	@Test
	public void tStorePurchaseAsksForSmsAndStopsWhenDenied() throws Exception {
		game.market_type = "SKT_T_STORE";
		host.signIn("player@example.com", 1);
		assertTrue(host.call(5, "{\"item_id\":\"1001\"}").isEmpty());
		// The store screen waits for the SMS permission it asked for with code 99.
		assertTrue(host.topFragment() instanceof TStoreIabFragment);
		// Denies RECEIVE_SMS for request code 99, then the confirm button of the alert shown
		// afterwards ends the purchase with 31105.
		screen().onRequestPermissionsResult(99, new String[] { Manifest.permission.RECEIVE_SMS },
				new int[] { PackageManager.PERMISSION_DENIED });
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject denied = only(settle());
		assertEquals(31105, denied.getInt("return_code"));
		assertTrue(denied.has("request_id"));
	}

	@Test
	public void tStorePurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		game.market_type = "SKT_T_STORE";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
		host.signIn("player@example.com", 1);
		// With the permission granted but nothing paid, the T store answers 9000; the same call
		// succeeds once IapPlugin is paid.
		assertEquals(9000, only(host.call(5, "{\"item_id\":\"1001\"}")).getInt("return_code"));
		IapPlugin.setPaidForTest(true);
		JSONObject answer = only(host.call(5, "{\"item_id\":\"1001\"}"));
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals("PAID", player().orders.get(answer.getString("order_id")).status);
		assertTrue(StoveShare.getPurchaseRestoreInfoList(host.plugin.get()).isEmpty());
	}

	@Test
	public void nStorePurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		game.market_type = "NHN_N_STORE";
		host.signIn("player@example.com", 1);
		// Item 1002 unpaid on the N store answers 31002 from NStoreIabFragment; after
		// setPaidForTest the same call answers 0 and the order becomes PAID.
		JSONObject unpaid = only(host.call(5, "{\"item_id\":\"1002\"}"));
		assertTrue(host.topFragment() instanceof NStoreIabFragment);
		assertEquals(31002, unpaid.getInt("return_code"));
		NStoreBilling.setPaidForTest(true);
		JSONObject answer = only(host.call(5, "{\"item_id\":\"1002\"}"));
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals("PAID", player().orders.get(answer.getString("order_id")).status);
	}

	@Test
	public void paidButUnconfirmedPlayPurchaseIsConfirmedAtTheNextSetCharacter() throws Exception {
		payOnPlay();
		host.signIn("player@example.com", 1);
		// The store took the payment, then the game was closed before the purchase came back.
		host.call(5, "{\"item_id\":\"1002\"}");
		// Closing the screen mid-purchase leaves one restore record whose order is still ORDERED
		// on the server.
		screen().finish();
		String orderId = StoveShare.getPurchaseRestoreInfoList(host.plugin.get()).get(0).getOrderId();
		assertEquals("ORDERED", player().orders.get(orderId).status);

		// Set character (API 7) answers at once; the restored order is confirmed only by the work
		// that settle runs afterwards.
		assertEquals(0, only(host.call(7, "{\"character_no\":1}")).getInt("return_code"));
		settle();
		assertEquals("PAID", player().orders.get(orderId).status);
	}

	@Test
	public void tStoreSubscriptionHistoryAndCancelFollowTheStore() throws Exception {
		game.market_type = "SKT_T_STORE";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
		// Set character on the T store runs the subscription clean-up and answers once.
		host.signIn("player@example.com", 1);
		assertEquals(0, only(host.call(7, "{\"character_no\":1}")).getInt("return_code"));
		// Before any purchase, subscription history (8882) and cancel (8881) both answer -1; an
		// unknown item gives 20011.
		assertEquals(-1, only(host.call(8882, "{\"item_id\":\"1003\"}")).getInt("return_code"));
		assertEquals(-1, only(host.call(8881, "{\"item_id\":\"1003\"}")).getInt("return_code"));
		assertEquals(20011, only(host.call(8882, "{\"item_id\":\"9999\"}")).getInt("return_code"));

		IapPlugin.setPaidForTest(true);
		JSONObject bought = only(host.call(5, "{\"item_id\":\"1003\"}"));
		assertEquals(bought.toString(), 0, bought.getInt("return_code"));
		// After a paid subscription, history answers 0 with "Success", cancel answers 0 and marks
		// the order CANCELLED, and history then falls back to -1.
		JSONObject history = only(host.call(8882, "{\"item_id\":\"1003\"}"));
		assertEquals(0, history.getInt("return_code"));
		assertEquals("Success", history.getString("return_message"));
		assertEquals(0, only(host.call(8881, "{\"item_id\":\"1003\"}")).getInt("return_code"));
		assertEquals("CANCELLED", player().orders.get(bought.getString("order_id")).status);
		assertEquals(-1, only(host.call(8882, "{\"item_id\":\"1003\"}")).getInt("return_code"));
	}

	@Test
	public void cancelSubscriptionIsNotSupportedOnOtherMarkets() throws Exception {
		host.signIn("player@example.com", 1);
		// On the seeded Google market, cancel sends no answer to Unity and only shows a toast.
		assertTrue(host.call(8881, "{\"item_id\":\"1003\"}").isEmpty());
		assertEquals("Not support market.", ShadowToast.getTextOfLatestToast());
	}
}
