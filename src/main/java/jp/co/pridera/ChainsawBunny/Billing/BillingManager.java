package jp.co.pridera.ChainsawBunny.Billing;

import android.app.Activity;
import android.os.Handler;

/**
 * The activity's side of billing: one BillingService for the item "item_max", whose results reach
 * the given handler through BillingHelper.
 */
public final class BillingManager {
	private static BillingService billingService;

	public BillingManager(Activity activity, Handler handler) {
		billingService = new BillingService();
		billingService.setContext(activity);
		BillingHelper.activity = activity;
		BillingHelper.handler = handler;
	}

	/** Checks billing support; a supported answer makes the activity call retry(). */
	public final void start() {
		billingService.checkBillingSupported();
	}

	/** Restores the transactions, which sets or clears the bought flag. */
	public final void retry() {
		billingService.restoreTransactions();
	}

	public final void purchase() {
		billingService.requestPurchase("item_max", null);
	}

	public static void stop() {
		billingService.unbind();
	}

	public final void release() {
		billingService.unbind();
		BillingHelper.handler = null;
	}
}
