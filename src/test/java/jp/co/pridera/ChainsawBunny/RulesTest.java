/*
 * Checks the rules the jobs rest on, with the same host: the renderer's step cap and restart, the
 * argument count of each engine command, and the branches of new game, volume, music, multi-touch,
 * OpenFeint and the data reset. Results are read from the engine log, through lastLine or through
 * allWords, which joins every word array the engine got since the start. A stray or missing answer
 * anywhere therefore changes the compared string.
 */
package jp.co.pridera.ChainsawBunny;

import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.activity;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.allWords;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.back;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.click;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.data;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.frame;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.lastWords;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.renderer;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.start;
import static jp.co.pridera.ChainsawBunny.ChainsawBunnyLaunch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static String lastLine() {
		return ShadowChainsawBunnyJni.log.get(ShadowChainsawBunnyJni.log.size() - 1);
	}

	@Test
	public void renderer_capsTheStepAndStartsAgainFromZeroOnANewSurface() {
		start();
		// The last frame time is set one second back, yet the step reported is capped at 0.05.
		ReflectionHelpers.setField(renderer, "lastFrameTime", System.currentTimeMillis() / 1000.0 - 1);
		frame();
		assertTrue(lastLine().startsWith("frame step 0.05 "));
		GameSurfaceView.queueCommands(7);
		// A new surface restarts the clock, so the next step is 0.0 and the word queued before it
		// still arrives.
		renderer.onSurfaceCreated(null, null);
		frame();
		assertEquals("frame step 0.0 got [7]", lastLine());
	}

	@Test
	public void renderer_eachCommandTakesExactlyItsArguments() {
		start();
		// The commands run back to back: 33 takes 18 arguments, so the following 19 is read as a
		// command and sets the effect volume to 55. Had a count been wrong, every later word would
		// be read out of place.
		frame(33, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 19, 55);
		assertEquals(55, data().getSettingsStorage().getSeVolume());
		// Word 16 takes six arguments, 4 two and 54 one, and each 19 after them sets the volume,
		// ending at 70; 54 with 1 shows the shop hint.
		frame(16, 1, 1, 0, 50, 50, 3, 19, 60, 4, 880867, 9, 19, 65, 54, 1, 19, 70);
		assertEquals(70, data().getSettingsStorage().getSeVolume());
		assertEquals(text(R.string.goshopmsg), ShadowToast.getTextOfLatestToast());
		// Of 64 with 31, -1 and 0, only 31 is tagged, as MENU_NEW_GAME.
		frame(64, 31, 64, -1, 64, 0);
		assertEquals(Arrays.asList("MENU_NEW_GAME"), activity.analytics.events);
	}

	@Test
	public void renderer_drawsNothingAfterTheEnd() {
		start();
		// After word 48 nothing reaches the game any more, so 53 shows no toast.
		frame(48);
		frame(53);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void gameData_defaultsAndResetKeepsSettingsAndTheOpenFeintFlag() {
		start();
		GameData.SettingsStorage settings = data().getSettingsStorage();
		// Defaults on a fresh start: music 50, effects 100, not played.
		assertEquals(50, settings.getBgmVolume());
		assertEquals(100, settings.getSeVolume());
		assertEquals(0, settings.getPlayed());
		settings.setBgmVolume(10);
		settings.markPlayed();
		data().getOpenFeintStorage().setLoggedIn();
		data().getAchievementStorage().setMoney(9);
		data().getAchievementStorage().setUseBilling(true);
		// resetAll clears the progress and the use-billing flag but keeps the volumes, the played
		// mark and the OpenFeint login.
		data().getAchievementStorage().resetAll();
		assertEquals(0, data().getAchievementStorage().getMoney());
		assertFalse(data().getAchievementStorage().isUseBilling());
		assertEquals(10, settings.getBgmVolume());
		assertEquals(1, settings.getPlayed());
		assertTrue(data().getOpenFeintStorage().isLoggedIn());
	}

	@Test
	public void newGame_noAndBackOnlyCloseAndANewPlayerGoesToTheOpening() {
		start();
		frame(34);
		// For a new player, word 34 goes to the opening, with its toast and the answer [5], and
		// does not ask.
		assertEquals(text(R.string.opening_slide), ShadowToast.getTextOfLatestToast());
		frame(35, 34);
		// Asked once there is progress, no closes the question and does not reset; back on the
		// next question does the same.
		click(DialogInterface.BUTTON_NEGATIVE);
		frame(34);
		back();
		frame();
		// [8] comes from the start, [5] from the opening, and then one [2, 3] each for no and for
		// back.
		assertEquals("[8][5][2, 3][2, 3]", allWords());
	}

	@Test
	public void volumeDialog_backRestoresTheMusicVolume() {
		start();
		frame(21);
		SeekBar music = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1);
		music.setProgress(20);
		shadowOf(music).getOnSeekBarChangeListener().onStopTrackingTouch(music);
		// The slider had already stored 20, but back puts the music volume back to the stored 50
		// and answers [2, 3].
		back();
		frame();
		assertEquals("[2, 3]", lastWords());
		assertEquals(50, data().getSettingsStorage().getBgmVolume());
	}

	@Test
	public void music_stoppedStaysStoppedOnResume() {
		start();
		// Word 23 right after 22 stops the music, and a pause followed by a resume does not start
		// it again.
		frame(22, 23);
		ChainsawBunnyLaunch.controller.pause().resume();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(activity.soundManager, "bgmPlayer")).isPlaying());
	}

	@Test
	public void touch_pointerUpRemovesOnlyThatPointer() {
		start();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[1].id = 1;
		props[0].id = 0;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 1;
		coords[1].x = 3;
		coords[0].pressure = coords[1].pressure = 1;
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// The pointer with id 1 goes down as index 1 (1 << 8) beside id 0. The engine gets action
		// 5 with x, y and pressure for each pointer, and id 1's point comes first.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("touch 5 2 [3.0, 0.0, 1.0, 1.0, 0.0, 1.0] ids [1, 0]", lastLine());
		coords[1].x = 5;
		// ACTION_POINTER_UP with no index shift lifts index 0, id 0, so only id 1 is left, at its
		// new x 5.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("touch 6 1 [5.0, 0.0, 1.0] ids [1]", lastLine());
	}

	@Test
	public void openFeint_firstStartNoOrBackAskToConnectLater() {
		start();
		frame(1);
		// No on the first-start question leads to the "connect later" message. Closing it and then
		// going back from word 2 answer [2, 3] each, and the login flag stays unset.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(text(R.string.prease_connect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		frame(2);
		back();
		frame();
		assertEquals("[8][2, 3][2, 3]", allWords());
		assertFalse(data().getOpenFeintStorage().isLoggedIn());
	}

	@Test
	public void openFeint_laterStartsLogInWhenTheFlagIsSet() {
		// With startUp 1 and openFeint 1 stored before the start, word 1 logs in without showing
		// any dialog.
		ChainsawBunnyLaunch.prefs().putInt("startUp", 1).putInt("openFeint", 1).commit();
		start();
		frame(1);
		assertTrue(OpenFeint.isUserLoggedIn());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void openFeint_withoutNetworkShowsTheCannotConnectDialog() {
		start();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, yes on the first-start question shows the cannot-connect dialog,
		// and the engine gets [2, 3, 2].
		shadowOf(cm).setActiveNetworkInfo(null);
		frame(1);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.openfeint_cannot_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		frame();
		assertEquals("[2, 3, 2]", lastWords());
		assertFalse(OpenFeint.isUserLoggedIn());
	}

	@Test
	public void openFeint_noEarnedBitsUnlockNothing() {
		start();
		Achievement.achievements.add(new Achievement("a0"));
		// Even with bit 0 and the sign bit set, a login unlocks nothing for the single listed
		// achievement.
		data().getAchievementStorage().setAchievements(0x80000001);
		OpenFeint.login();
		frame();
		assertTrue(Achievement.unlocked.isEmpty());
	}
}
