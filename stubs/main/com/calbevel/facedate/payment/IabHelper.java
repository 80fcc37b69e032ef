/*
 * Stand-in for Google Play's in-app billing helper, which cannot be had here: a plain stand-in that
 * answers unpaid. Setup succeeds, the inventory holds nothing and a purchase flow fails with no
 * purchase, unless a test has called approveNextPurchase; nothing else in the app can set it.
 */
package com.calbevel.facedate.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static boolean approveNext;

	private final Inventory inventory = new Inventory();
	private boolean disposed;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the next purchase flow is paid. */
	public static void approveNextPurchase() {
		approveNext = true;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		if (disposed || !approveNext) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "No payment was made."), null);
			return;
		}
		approveNext = false;
		Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), UUID.randomUUID().toString(), developerPayload);
		inventory.addPurchase(purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/** The stand-in answers each flow at once, so no activity result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (!disposed && inventory.getPurchase(purchase.getSku()) == purchase) {
			inventory.erasePurchase(purchase.getSku());
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(IABHELPER_BAD_RESPONSE, "Item not owned: " + purchase.getSku()));
		}
	}

	public void dispose() {
		disposed = true;
	}
}
