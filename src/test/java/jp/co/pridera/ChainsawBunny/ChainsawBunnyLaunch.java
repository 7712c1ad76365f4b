package jp.co.pridera.ChainsawBunny;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.Toast;

import com.android.vending.billing.MarketBillingService;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.util.List;

import jp.co.pridera.ChainsawBunny.Billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start under Robolectric, which stands in for the phone: builds ChainsawBunnyActivity from the
 * manifest and does Android's part, no more (media info for the sounds, the market's billing
 * stand-in for the bind, the GL thread's calls to the renderer, a run of BillingService for each
 * intent the app starts), then prints what the engine received and the toasts and dialogs shown.
 * mvn -q test -Dtest=ChainsawBunnyLaunch [-Dchainsawbunny.script=FILE]. The tests use this host.
 */
@RunWith(RobolectricTestRunner.class)
public class ChainsawBunnyLaunch {
	static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
	public static MarketBillingService market;
	static ActivityController<ChainsawBunnyActivity> controller;
	static ChainsawBunnyActivity activity;
	static GLSurfaceView.Renderer renderer;
	private static int startId;

	/** Starts the activity, with the app's singletons and the stand-ins as on a fresh phone. */
	public static ChainsawBunnyActivity start() {
		ReflectionHelpers.setStaticField(GameData.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
		ReflectionHelpers.setStaticField(BillingService.class, "service", null);
		ReflectionHelpers.<List<?>>getStaticField(GameSurfaceView.class, "commandQueue").clear();
		ReflectionHelpers.<List<?>>getStaticField(BillingService.class, "pendingRequests").clear();
		BillingService.purchased = false;
		ShadowChainsawBunnyJni.log.clear();
		ShadowChainsawBunnyJni.frames.clear();
		OpenFeint.logoutUser();
		Achievement.achievements.clear();
		Achievement.unlocked.clear();
		Score.submitted.clear();
		Dashboard.isOpen = false;

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		market = new MarketBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		controller = Robolectric.buildActivity(ChainsawBunnyActivity.class).setup();
		activity = controller.get();
		renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "gameView"), "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		settle();
		return activity;
	}

	/** One frame in which the engine answers words, as the GL thread draws it, then what follows. */
	public static void frame(int... words) {
		if (words.length > 0) {
			ShadowChainsawBunnyJni.frames.add(words);
		}
		renderer.onDrawFrame(null);
		settle();
	}

	/** Runs the main thread's messages and the billing service for each intent the app started. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(BillingService.class, intent).create().startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Every word array the engine got, in order, joined. */
	public static String allWords() {
		StringBuilder words = new StringBuilder();
		for (String line : ShadowChainsawBunnyJni.log) {
			words.append(line.startsWith("frame") ? line.substring(line.indexOf("got ") + 4) : "");
		}
		return words.toString();
	}

	/** What the engine received last with its words, or "" if nothing. */
	public static String lastWords() {
		String words = allWords();
		return words.substring(Math.max(0, words.lastIndexOf('[')));
	}

	/** The app's preferences file, to set before the start. */
	public static SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("jp.co.pridera.ChainsawBunny", 0).edit();
	}

	public static GameData data() {
		return GameData.getInstance();
	}

	public static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back() {
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launch() {
		start();
		while (!ShadowChainsawBunnyJni.frames.isEmpty()) {
			frame();
		}
		frame();
		controller.pause().stop().destroy();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog: " + (dialog instanceof AlertDialog
					? shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage() : dialog));
		}
	}
}
