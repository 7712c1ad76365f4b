/*
 * Posts billing results to the activity's handler as messages whose arg1 is the kind of result and
 * arg2 the detail, through send, which drops a message when no handler is set. The activity and
 * handler fields are statics that BillingManager fills and release clears. A restore counts as
 * bought only for RESULT_OK with BillingService.purchased set. An accepted purchase request sends
 * only "nothing to do", and the result comes later through showPurchaseResult, which reports only
 * "item_max".
 */
package jp.co.pridera.ChainsawBunny.Billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import jp.co.pridera.ChainsawBunny.Billing.PurchaseInfo.PurchaseState;
import jp.co.pridera.ChainsawBunny.Billing.PurchaseInfo.ResponseCode;

/**
 * Hands BillingService's results to the activity's billing handler as messages: arg1 0 is a
 * restore, 1 a purchase, 2 billing supported, 4 nothing to do; for 0 and 1, arg2 BOUGHT means
 * the item is bought.
 */
final class BillingHelper {
	private static final String TAG = "BillingHelper";
	private static final String itemId = "item_max";
	static final int BOUGHT = 8;
	static Activity activity;
	static Handler handler;

	private static void send(int arg1, int arg2) {
		// Reads the field once, so a release that nulls it cannot clear it between the check and
		// the send.
		Handler h = handler;
		if (h != null) {
			// The message's what is always 0; only arg1 and arg2 carry the result.
			h.sendMessage(h.obtainMessage(0, arg1, arg2));
		}
	}

	static void setBillingSupported(boolean supported) {
		send(supported ? 2 : 4, 0);
	}

	static void handleRestoreResponse(ResponseCode responseCode) {
		boolean bought = responseCode == ResponseCode.RESULT_OK && BillingService.purchased;
		// Otherwise arg2 is the code's ordinal: RESULT_SERVICE_UNAVAILABLE gives 2, and RESULT_OK
		// with nothing purchased gives 0, which is not BOUGHT (8).
		send(0, bought ? BOUGHT : responseCode.ordinal());
	}

	static void startBuyIntent(PendingIntent pendingIntent, Intent intent) {
		try {
			// If the buy screen cannot start, the failure is only logged and the handler hears
			// nothing.
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "cannot start the buy screen", e);
		}
	}

	/** The purchase counts only once its state arrives verified (showPurchaseResult). */
	static void handlePurchaseResponse(BillingService.RequestPurchaseRequest request, ResponseCode responseCode) {
		Log.i(TAG, request.itemId + ": " + responseCode);
		if (responseCode == ResponseCode.RESULT_OK) {
			send(4, 0);
		} else {
			// A refused request reports its ordinal as a purchase result; RESULT_USER_CANCELED
			// gives arg2 1.
			send(1, responseCode.ordinal());
		}
	}

	static void showPurchaseResult(PurchaseState state, String productId, String orderId, long purchaseTime, String developerPayload) {
		Log.i(TAG, productId + " " + state + " order " + orderId + " at " + purchaseTime + " payload " + developerPayload);
		if (itemId.equals(productId)) {
			// CANCELED gives arg2 1 and REFUNDED 2, neither equal to BOUGHT.
			send(1, state == PurchaseState.PURCHASED ? BOUGHT : state.ordinal());
		}
	}
}
