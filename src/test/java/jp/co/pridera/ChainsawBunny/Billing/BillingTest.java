/*
 * Drives the billing classes through the ChainsawBunnyLaunch host. Each test starts the activity
 * afresh, then calls BillingHelper or Security directly, or has ChainsawBunnyLaunch.market answer.
 * It then runs frames so the handler messages reach the game and its answers reach the engine. The
 * engine's last word array, read with lastWords, shows what billing told the game, next to the
 * stored settings and the toasts.
 */
package jp.co.pridera.ChainsawBunny.Billing;

import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.data;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.frame;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.lastWords;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.start;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch;
import jp.co.pridera.ChainsawBunny.GameData;
import jp.co.pridera.ChainsawBunny.R;
import jp.co.pridera.ChainsawBunny.Billing.PurchaseInfo.PurchaseState;
import jp.co.pridera.ChainsawBunny.Billing.PurchaseInfo.ResponseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The billing branches that the billing job rests on. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The settings of the GameData instance that start rebuilds.
	 */
	private static GameData.SettingsStorage settings() {
		return data().getSettingsStorage();
	}

	@Test
	public void unsupportedBillingTellsTheEngineNothing() {
		start();
		frame();
		BillingHelper.setBillingSupported(false);
		// The first frame runs the handler message; the second hands the engine any words that
		// message queued.
		frame();
		frame();
		// "[8]" is what the start itself sends, so reporting billing unsupported added no words.
		assertEquals("[8]", lastWords());
	}

	@Test
	public void restoreSetsTheBoughtFlagOnlyWhenOkAndPurchased() {
		start();
		// start clears this static flag, so it is set here to make the OK restore count as bought.
		BillingService.purchased = true;
		BillingHelper.handleRestoreResponse(ResponseCode.RESULT_OK);
		frame();
		assertTrue(settings().isBought());
		data().getAchievementStorage().setUseBilling(true);
		// A non-OK restore sends arg2 2, and the game clears both the bought and the use-billing
		// flag.
		BillingHelper.handleRestoreResponse(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		frame();
		assertFalse(settings().isBought());
		assertFalse(data().getAchievementStorage().isUseBilling());
	}

	@Test
	public void purchaseResultsOfTheItemAloneReachTheGame() {
		start();
		frame();
		// A product other than "item_max" is dropped in BillingHelper, so no toast appears.
		BillingHelper.showPurchaseResult(PurchaseState.PURCHASED, "other_item", "o1", 0, null);
		frame();
		assertEquals(0, ShadowToast.shownToastCount());
		BillingHelper.showPurchaseResult(PurchaseState.PURCHASED, "item_max", "o2", 0, null);
		frame();
		assertEquals(text(R.string.billing_OK), ShadowToast.getTextOfLatestToast());
		assertTrue(settings().isBought());
		BillingHelper.showPurchaseResult(PurchaseState.REFUNDED, "item_max", "o3", 0, null);
		frame();
		assertEquals(text(R.string.billing_failed), ShadowToast.getTextOfLatestToast());
		// The refund's words reach the engine over two frames: [11] first, then [12] on the next.
		assertEquals("[11]", lastWords());
		frame();
		assertEquals("[12]", lastWords());
	}

	@Test
	public void storedFlagsAnswerTheEngine() {
		start();
		// The engine asks with words 58 and 57 before the flag is set and with 55 and 57 after it.
		// Its answers arrive a frame later, so "[11, 9]" is the answer for bought.
		frame(58, 57);
		settings().setBought(true);
		frame(55, 57);
		frame();
		assertEquals("[11, 9]", lastWords());
	}

	@Test
	public void aPaidAnswerIsRefusedWhenItsSignatureDoesNotVerify() {
		start();
		frame();
		// Security's nonce set, read by reflection, to check that the exchange leaves no nonce
		// behind.
		Set<Long> nonces = ReflectionHelpers.getStaticField(Security.class, "knownNonces");
		int before = nonces.size();
		ChainsawBunnyLaunch.market.answerPaid();
		// Word 56 starts a purchase. The paid answer does not verify against the app's key, so
		// nothing is bought, no toast shows and the nonce count is back to its earlier size.
		frame(56);
		frame();
		assertEquals(before, nonces.size());
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(settings().isBought());
		assertEquals("[8]", lastWords());
	}

	@Test
	public void purchaseStatesNeedOurNonceAndAValidSignature() {
		assertNull(Security.verifyPurchase(null, "sig"));
		// The JSON is well formed, but its nonce 42 was never issued, so it is refused before the
		// signature is checked.
		assertNull(Security.verifyPurchase("{\"nonce\":42,\"orders\":[]}", "sig"));
		long nonce = Security.generateNonce();
		String signedData = "{\"nonce\":" + nonce + ",\"orders\":[{\"productId\":\"item_max\",\"purchaseState\":0}]}";
		// The nonce is ours but the signature fails, so the result is null, and the nonce is gone
		// afterwards because it was removed before the check.
		assertNull(Security.verifyPurchase(signedData, "c2ln"));
		assertFalse(ReflectionHelpers.<Set<Long>>getStaticField(Security.class, "knownNonces").contains(nonce));
	}

	@Test
	public void unknownResponseCodesReadAsError() {
		// 7 is one past the last ordinal (RESULT_ERROR is 6), so it falls back to RESULT_ERROR, as
		// -1 does; 5 maps straight to its constant.
		assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromCode(7));
		assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromCode(-1));
		assertEquals(ResponseCode.RESULT_DEVELOPER_ERROR, ResponseCode.fromCode(5));
	}
}
