// Stand-in for the market's billing service, which is not served here: a binder that answers
// unpaid. Only a test's own call to answerPaid() makes it answer paid, and then the purchase
// state it sends carries a signature that cannot verify, since it holds no market key.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers in the app's own process, and each request except CHECK_BILLING_SUPPORTED gets a new
 * REQUEST_ID counted from zero.
 */
public final class MarketBillingService extends IMarketBillingService.Stub {
	private final Context context;
	private boolean paid;
	private long nextRequestId;
	private String lastItem;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	public void answerPaid() {
		paid = true;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return response;
		}
		long requestId = nextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		int code = 0;
		if ("REQUEST_PURCHASE".equals(method)) {
			lastItem = request.getString("ITEM_ID");
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
			code = paid ? 0 : 1;
		}
		// These broadcasts go to the app's own package before the REQUEST_ID is returned, whereas
		// the Market sends them later from its own process.
		send(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId).putExtra("response_code", code));
		if (paid && "REQUEST_PURCHASE".equals(method)) {
			send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n" + requestId));
		}
		if (paid && "GET_PURCHASE_INFORMATION".equals(method)) {
			send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", purchaseState(request))
					.putExtra("inapp_signature", "bm8gbWFya2V0IGtleQ=="));
		}
		return response;
	}

	private String purchaseState(Bundle request) {
		try {
			JSONObject order = new JSONObject().put("notificationId", request.getStringArray("NOTIFY_IDS")[0])
					.put("orderId", "order-" + nextRequestId).put("productId", lastItem)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
			return new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", new JSONArray().put(order)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void send(Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
