/*
 * Checks that IabHelper accepts a purchase only when it carries a signature matching the public
 * key it was given. setUp makes an RSA key pair for the game and binds the store's billing intent
 * to InAppBillingService's binder. setUpHelper builds a helper from a public key and waits for
 * setup. buy starts a purchase of gem_100 with the payload order-1. queryInventory waits for the
 * asynchronous inventory answer. setPaidForTest gives the service a private key, and tearDown
 * clears it again with null.
 */
package com.fenvozo.stovesdkcore.iab.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** The purchase check: only a purchase the store signed with the game's key counts. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	/**
	 * One-element arrays let the anonymous listeners write their results back where the test
	 * methods can read them.
	 */
	private final IabResult[] result = new IabResult[1];
	private final Inventory[] inventory = new Inventory[1];
	private Activity activity;
	private KeyPair gameKey;

	@Before
	public void setUp() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		gameKey = generator.generateKeyPair();
		// After this binding, bindService with an intent that has this action and package connects
		// to the binder from the service's onBind.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.setupService(InAppBillingService.class).onBind(bind));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		InAppBillingService.setPaidForTest(null);
	}

	private IabHelper setUpHelper(KeyPair key) {
		// NO_WRAP keeps the encoded key on one line, without line breaks.
		IabHelper helper = new IabHelper(activity, Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult r) {
				result[0] = r;
			}
		});
		// The service connection is delivered on the main looper, so setup finishes only after it
		// runs; 0 is the expected response.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, result[0].getResponse());
		return helper;
	}

	private void buy(IabHelper helper) {
		helper.launchPurchaseFlow(activity, "gem_100", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult r, Purchase purchase) {
				result[0] = r;
			}
		}, "order-1");
	}

	private void queryInventory(IabHelper helper) throws InterruptedException {
		result[0] = null;
		helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult r, Inventory inv) {
				result[0] = r;
				inventory[0] = inv;
			}
		});
		// Waits at most 200 rounds of 10 ms, about two seconds, running the main looper each round
		// so a result posted there reaches the listener.
		for (int i = 0; i < 200 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void unpaidStoreRefusesThePurchase() {
		IabHelper helper = setUpHelper(gameKey);
		buy(helper);
		// With no private key given to the service, the purchase comes back with response 1.
		assertEquals(1, result[0].getResponse());
	}

	@Test
	public void ownedPurchaseCountsOnlyWithTheGameSignature() throws Exception {
		InAppBillingService.setPaidForTest(gameKey.getPrivate());
		IabHelper helper = setUpHelper(gameKey);
		buy(helper);
		queryInventory(helper);
		assertTrue(inventory[0].hasPurchase("gem_100"));
		assertEquals("order-1", inventory[0].getPurchase("gem_100").getDeveloperPayload());

		// A second, unrelated key pair: its public key does not match the key the purchase was
		// signed with, so the query fails with -1003.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		queryInventory(setUpHelper(generator.generateKeyPair()));
		assertEquals(-1003, result[0].getResponse());
	}
}
