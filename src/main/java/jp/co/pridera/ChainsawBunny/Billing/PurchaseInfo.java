package jp.co.pridera.ChainsawBunny.Billing;

/**
 * The market's codes, as BillingService reads them from its answers and intents.
 */
public final class PurchaseInfo {
	/** Stands for "no request id": BillingService records only ids of 0 or more. */
	public static final long defaultRequestId = -1;

	/** The ordinals are the market's purchase states. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/** The ordinals are the market's response codes. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code reads as RESULT_ERROR. */
		public static ResponseCode fromCode(int code) {
			ResponseCode[] values = ResponseCode.values();
			if (code < 0 || values.length <= code) {
				return RESULT_ERROR;
			}
			return values[code];
		}
	}
}
