package jp.co.pridera.ChainsawBunny.Billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the market's broadcasts on to BillingService: responses and purchase states as they
 * are, a notification as a request for its purchase information.
 */
public final class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, BillingService.class);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intent.getAction())) {
			service.setAction("sample.adtest.GET_PURCHASE_INFORMATION");
			service.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else {
			service.setAction(intent.getAction());
			service.putExtras(intent);
		}
		context.startService(service);
	}
}
