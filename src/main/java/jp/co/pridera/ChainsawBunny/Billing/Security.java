/*
 * Checks purchase states from the market before the app accepts them. verifyPurchase first
 * consumes the data's nonce from the set that generateNonce fills, then checks the RSA signature
 * over the raw string, and only then reads the orders. A nonce is spent on its first use, so data
 * carrying the same nonce a second time is refused. Bad JSON, an unknown nonce or a signature that
 * fails yields null, not an exception.
 */
package jp.co.pridera.ChainsawBunny.Billing;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.pridera.ChainsawBunny.Billing.PurchaseInfo.PurchaseState;

/**
 * Checks the market's purchase states: the nonce must be one this app made, and the signed data
 * must verify against the app's public key.
 */
public final class Security {
	private static final String TAG = "Security";
	private static final String base64PublicKey = "YOUR_PUBLIC_KEY";
	private static final SecureRandom random = new SecureRandom();
	/**
	 * Nonces handed out and not yet consumed, shared by every call in the process.
	 */
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	/**
	 * orderId falls back to the empty string; notificationId and developerPayload may be null.
	 */
	public static final class VerifiedPurchase {
		public PurchaseState state;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;
	}

	public static long generateNonce() {
		// Any long may come back, negatives included; a repeated value stays a single entry in the
		// set.
		long nonce = random.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	public static void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}

	/**
	 * Returns the orders of signedData, or null when it is null, its nonce is not one of ours
	 * (each nonce counts once) or its signature does not verify.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (signedData == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(signedData);
			// remove both tests and consumes the nonce before the signature is checked, so data
			// that then fails verification still uses its nonce up. A missing nonce reads as 0
			// through optLong.
			if (!knownNonces.remove(json.optLong("nonce"))) {
				Log.w(TAG, "unknown nonce");
				return null;
			}
			if (!verify(signedData, signature)) {
				Log.w(TAG, "signature does not verify");
				return null;
			}
			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			JSONArray orders = json.optJSONArray("orders");
			// A missing orders array gives an empty list, not null.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				VerifiedPurchase purchase = new VerifiedPurchase();
				// The number is taken as an ordinal: 0 is PURCHASED, 1 CANCELED, 2 REFUNDED.
				purchase.state = PurchaseState.values()[order.getInt("purchaseState")];
				purchase.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
				// getString throws JSONException when productId is absent, so one bad order makes
				// the whole batch null.
				purchase.productId = order.getString("productId");
				purchase.orderId = order.optString("orderId", "");
				purchase.purchaseTime = order.optLong("purchaseTime");
				purchase.developerPayload = order.optString("developerPayload", null);
				purchases.add(purchase);
			}
			return purchases;
		} catch (JSONException e) {
			Log.e(TAG, "bad signed data", e);
			return null;
		}
	}

	private static boolean verify(String signedData, String signature) {
		try {
			// The key is decoded and built again on every call.
			byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// The signature covers the exact string that was parsed, so the orders read above come
			// from the signed text itself.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "verification failed", e);
			return false;
		}
	}
}
