/*
 * Runs each job of the app once, each time from a fresh start by ChainsawBunnyLaunch. A test
 * either hands the engine's request words to frame or acts on the activity, dialogs and views. It
 * then checks the engine call log, GameData, toasts, dialogs, sound objects, the OpenFeint classes
 * and analytics. Words the app sends back are queued while a frame is handled and reach the engine
 * on the following frame, so answers are read with lastWords after one more frame().
 */
package jp.co.pridera.ChainsawBunny;

import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.activity;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.back;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.click;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.controller;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.data;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.frame;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.lastWords;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.start;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One short test for each job of the program, from the start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	@Test
	public void start_createsTheEngineWithTheDataDirAndHidesTheAdBand() {
		start();
		// The first engine call is create with the data directory and false; the rest of that line
		// depends on memory info, so only the prefix is compared.
		assertTrue(ShadowChainsawBunnyJni.log.get(0).startsWith("create /data/data/jp.co.pridera.ChainsawBunny false meminfo of "));
		// The ad band stays hidden until word 51 shows it.
		assertEquals(View.GONE, activity.adView.getVisibility());
	}

	@Test
	public void frameLoop_stepsFromZeroAndHandsQueuedWordsInOrder() {
		start();
		frame();
		GameSurfaceView.queueCommands(7);
		GameSurfaceView.queueCommands(8, 9);
		// After onSurfaceChanged the next frame reports a step of 0.0, and the three queued words
		// arrive as one array in queue order.
		ChainsawBunnyLaunch.renderer.onSurfaceChanged(null, 480, 800);
		frame();
		assertEquals("frame step 0.0 got [7, 8, 9]", ShadowChainsawBunnyJni.log.get(ShadowChainsawBunnyJni.log.size() - 1));
		// words queued on the UI thread while the GL thread draws: none lost, none out of order
		String before = ChainsawBunnyLaunch.allWords();
		// A second thread queues 2000 words one at a time, with short pauses, while this thread
		// draws frames without settling, so queuing and draining overlap.
		Thread ui = new Thread(() -> IntStream.rangeClosed(1, 2000).forEach(w -> {
			GameSurfaceView.queueCommands(w);
			LockSupport.parkNanos(1000);
		}));
		ui.start();
		while (ui.isAlive()) {
			ChainsawBunnyLaunch.renderer.onDrawFrame(null);
		}
		// One more frame collects any words queued after the last draw.
		frame();
		// The words added since before, with the array borders joined, must be exactly 1 to 2000
		// in order.
		assertEquals(IntStream.rangeClosed(1, 2000).boxed().collect(Collectors.toList()).toString(),
				ChainsawBunnyLaunch.allWords().substring(before.length()).replace("][", ", "));
	}

	@Test
	public void saveProgress_storesCountersAndValues() {
		start();
		// Word 33 saves progress with 18 arguments: six counters (money, achievements, kills,
		// high-speed count, eaten bunnies, tutorials), then twelve achievement values.
		frame(33, 500, 3, 40, 2, 9, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		GameData.AchievementStorage s = data().getAchievementStorage();
		assertArrayEquals(new int[] {500, 3, 40, 2, 9, 1}, new int[] {s.getMoney(), s.getAchievements(),
				s.getEnemyKillCount(), s.getHiSpeedCount(), s.getEatedBunnyCount(), s.getTutorials()});
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, s.getAchievementValues());
	}

	@Test
	public void loadProgress_handsThePlayedFlagCountersAndValues() {
		start();
		frame(33, 500, 3, 40, 2, 9, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		// Words 35 and 32 ask for the progress; the answer a frame later starts with 4 and the
		// played flag 1, then the same 18 numbers.
		frame(35, 32);
		frame();
		assertEquals("[4, 1, 500, 3, 40, 2, 9, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", lastWords());
	}

	@Test
	public void newGame_afterPlayingAsksAndYesResetsProgress() {
		start();
		frame(33, 500, 3, 40, 2, 9, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		// Once progress exists, word 34 asks before starting over. Yes answers [2, 3, 5] and sets
		// money and every achievement value back to 0.
		frame(35, 34);
		assertEquals(text(R.string.newgame_atention), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		frame();
		assertEquals("[2, 3, 5]", lastWords());
		assertEquals(0, data().getAchievementStorage().getMoney());
		assertEquals(0, data().getAchievementStorage().getAchievementValues()[11]);
	}

	@Test
	public void soundEffects_playStopAndTakeTheStoredVolume() {
		start();
		// Word 19 stores an effect volume of 40, then 16 plays a sound under stream key 7 with
		// priority 2 and loop -1. The left volume 0.2 is the stored 0.4 times 0.5 from the
		// argument 50.
		frame(19, 40, 16, 1, 2, -1, 50, 100, 7);
		Map<?, ?> streams = ReflectionHelpers.getField(activity.soundManager, "playingStreams");
		assertTrue(streams.containsKey(7));
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf((SoundPool) ReflectionHelpers.getField(activity.soundManager, "soundPool")), "playedSounds");
		assertEquals(2, played.get(0).priority);
		assertEquals(-1, played.get(0).loop);
		assertEquals(0.2f, played.get(0).leftVolume, 1e-6f);
		// Word 17 stops key 7 and drops it from playingStreams; the answer to 20, [6, 40], carries
		// the stored 40.
		frame(17, 7, 20);
		assertFalse(streams.containsKey(7));
		frame();
		assertEquals("[6, 40]", lastWords());
	}

	@Test
	public void music_playsPausesWithTheActivityAndStops() {
		start();
		MediaPlayer bgm = ReflectionHelpers.getField(activity.soundManager, "bgmPlayer");
		// Word 22 starts the music; pausing the activity pauses it, resuming plays it again, and
		// word 23 stops it.
		frame(22);
		assertTrue(bgm.isPlaying());
		controller.pause();
		assertFalse(bgm.isPlaying());
		controller.resume();
		assertTrue(bgm.isPlaying());
		frame(23);
		assertFalse(bgm.isPlaying());
	}

	@Test
	public void volumeDialog_storesReleasedSlidersAndOkCloses() {
		start();
		frame(21);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Word 21 opens the volume dialog with the sliders at the stored 50 and 100.
		SeekBar music = dialog.findViewById(R.id.seekBar1);
		SeekBar effects = dialog.findViewById(R.id.seekBar2);
		assertEquals(50, music.getProgress());
		assertEquals(100, effects.getProgress());
		music.setProgress(20);
		// A value is stored only when its slider is released, so onStopTrackingTouch is called by
		// hand after each setProgress.
		shadowOf(music).getOnSeekBarChangeListener().onStopTrackingTouch(music);
		effects.setProgress(30);
		shadowOf(effects).getOnSeekBarChangeListener().onStopTrackingTouch(effects);
		click(DialogInterface.BUTTON_POSITIVE);
		frame();
		// OK closes the dialog and answers [2, 3].
		assertEquals("[2, 3]", lastWords());
		assertEquals(20, data().getSettingsStorage().getBgmVolume());
		assertEquals(30, data().getSettingsStorage().getSeVolume());
	}

	@Test
	public void loadingDialog_showsAndHides() {
		start();
		// Word 49 shows the loading dialog and word 50 dismisses that same dialog.
		frame(49);
		assertTrue(activity.loadingDialog.isShowing());
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		frame(50);
		assertFalse(shown.isShowing());
	}

	@Test
	public void adBand_showsLoadsAgainOnResumeAndHides() {
		start();
		frame(51);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		// Two ad requests: one when word 51 shows the band, one when the activity resumes.
		controller.pause().resume();
		assertEquals(2, activity.adView.requests);
		frame(52);
		assertEquals(View.GONE, activity.adView.getVisibility());
	}

	@Test
	public void messages_toastTheEndlessUnlockAndTheThreeHints() {
		start();
		// Word 53 toasts the endless unlock; 54 with 1, 2 or 3 toasts the shop, upgrade or billing
		// hint.
		frame(53);
		assertEquals(text(R.string.endlessmsg), ShadowToast.getTextOfLatestToast());
		int[] hints = {R.string.goshopmsg, R.string.upgrademsg, R.string.billing_info};
		for (int k = 1; k <= 3; k++) {
			frame(54, k);
			assertEquals(text(hints[k - 1]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void openFeint_connectsOnFirstStartThenUnlocksScoresAndOpensTheDashboard() {
		start();
		// Two achievements are listed, and the saved achievement bits are 2, only bit 1, so
		// connecting unlocks a1 alone.
		Achievement.achievements.addAll(Arrays.asList(new Achievement("a0"), new Achievement("a1")));
		frame(33, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// Word 1 on the first start asks to connect, and yes logs in.
		frame(1);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(data().getOpenFeintStorage().isLoggedIn());
		assertEquals(Arrays.asList("a1"), Arrays.asList(Achievement.unlocked.toArray()));
		// Word 2 opens the dashboard, 3 unlocks achievement 77, and 4 submits the score 1234 to
		// leaderboard 887727.
		frame(2, 3, 77, 4, 887727, 1234);
		assertTrue(Dashboard.isOpen);
		assertTrue(Achievement.unlocked.contains("77"));
		assertEquals(Arrays.asList(1234L), Score.submitted.get("887727"));
	}

	@Test
	public void analytics_sessionFollowsTheActivityAndTagsActions() {
		start();
		assertTrue(activity.analytics.open);
		// Word 64 with 2 tags MENU_ENDLESS. A pause closes the session and leaves no events or
		// closings pending, and a resume opens it again.
		frame(64, 2);
		assertEquals(Arrays.asList("MENU_ENDLESS"), activity.analytics.events);
		controller.pause();
		assertFalse(activity.analytics.open);
		assertTrue(activity.analytics.events.isEmpty() && activity.analytics.closed.isEmpty());
		controller.resume();
		assertTrue(activity.analytics.open);
	}

	@Test
	public void billing_supportedRestoresAndAnUnpaidPurchaseFails() {
		// The stored flags say bought and use billing before the start. The supported check leads
		// to a restore that finds nothing purchased, so bought reads false afterwards.
		ChainsawBunnyLaunch.prefs().putBoolean("buy", true).putBoolean("usebilling", true).commit();
		start();
		frame();
		assertEquals("[8]", lastWords());
		assertFalse(data().getSettingsStorage().isBought());
		// Word 56 asks to buy; no paid answer comes, so the failure toast shows.
		frame(56);
		assertEquals(text(R.string.billing_failed), ShadowToast.getTextOfLatestToast());
		frame(55, 57);
		frame();
		// Not bought, words 55 and 57 are answered [12, 10], where a bought game gets [11, 9].
		assertEquals("[12, 10]", lastWords());
	}

	@Test
	public void touch_reachesTheEngineWithPointsAndGestures() {
		start();
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// A down event reaches the engine as action 0 with one pointer, its x, y and pressure, and
		// id 0.
		assertEquals("touch 0 1 [10.0, 20.0, 1.0] ids [0]", ShadowChainsawBunnyJni.log.get(ShadowChainsawBunnyJni.log.size() - 1));
		// Held for a second, the touch also becomes a long press at the same point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowChainsawBunnyJni.log.contains("long press 10.0 20.0"));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 20, 0));
		t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 30, 40, 0));
		// A second tap at the same point within 100 ms of the first gives a double tap.
		activity.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 30, 40, 0));
		assertTrue(ShadowChainsawBunnyJni.log.contains("double tap 30.0 40.0"));
	}

	@Test
	public void backKey_downIsSwallowed() {
		start();
		// Back-down is consumed, and the activity does not finish.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void end_disposesFinishesAndDestroyReleases() {
		start();
		// Word 48 disposes of the engine and finishes the activity. Destroy then frees the ad and
		// the sound pool, and the engine's destroy is the last call logged.
		frame(48);
		assertTrue(ShadowChainsawBunnyJni.log.contains("dispose"));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(activity.adView.destroyed);
		assertNull(ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
		assertEquals("destroy", ShadowChainsawBunnyJni.log.get(ShadowChainsawBunnyJni.log.size() - 1));
	}

	@Test
	public void assets_areReadForTheEngine() throws Exception {
		start();
		try (InputStream in = activity.getAssets().open("wav/CB_SE02.ogg")) {
			// loadFromAssets gives the asset's exact bytes, and null for a missing path rather
			// than throwing.
			assertArrayEquals(in.readAllBytes(), ChainsawBunnyJni.loadFromAssets("wav/CB_SE02.ogg"));
		}
		assertNull(ChainsawBunnyJni.loadFromAssets("wav/none.ogg"));
	}
}
