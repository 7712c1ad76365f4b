/*
 * Keeps the game's saved state in one private SharedPreferences file named after the app package,
 * split into three views: settings, achievement progress and an OpenFeint login flag. initialize
 * builds the single instance, which opens the file, makes one shared editor and creates one object
 * of each view. getInstance returns null until then. Every view extends BaseStorage, whose put
 * methods commit each value at once, so there is no separate save step. The class also shows the
 * reset-progress confirmation dialog, and its answers reach the game loop as GameSurfaceView
 * commands.
 */
package jp.co.pridera.ChainsawBunny;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class GameData {
	private static GameData instance = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private AchievementStorage achievementStorage = null;
	private OpenFeintStorage openFeintStorage = null;
	private SettingsStorage settingsStorage = null;  

	/**
	 * Returns null before initialize has run, so showConfirmDialog's yes handler and
	 * OpenFeintManager both need initialize to have been called first.
	 */
	public static GameData getInstance() {
		return instance;
	}
	public static void initialize(Context context) {
		// Later calls keep the first instance, so any context passed afterwards is ignored.
		if (GameData.instance == null) GameData.instance = new GameData(context);
	}
	

	/**
	 * Yes wipes achievement progress, then queues end-dialog followed by go-to-opening; no and
	 * cancel only queue end-dialog and leave the data unchanged.
	 */
	public static void showConfirmDialog(Context context, String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				instance.getAchievementStorage().resetAll();
				GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG, ChainsawBunnyJni.JAVA_CMD_GO_OPENING);
			}
		});
		alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
			}
		});
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
			}
		};
		alertDialogBuilder.setOnCancelListener(onCancelListener);
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}	

	/**
	 * The editor is made once and reused by every put in BaseStorage. The storage classes are
	 * inner classes, so they reach preferences and editor through this instance.
	 */
	private GameData(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		this.editor = this.preferences.edit();
		this.achievementStorage = new AchievementStorage(); 
		this.openFeintStorage = new OpenFeintStorage(); 
		this.settingsStorage = new SettingsStorage(); 
	}

	public final AchievementStorage getAchievementStorage() {
		return achievementStorage;
	}

	public final OpenFeintStorage getOpenFeintStorage() {
		return openFeintStorage;
	}

	public final SettingsStorage getSettingsStorage() {
		return settingsStorage;
	}

	/**
	 * Volume and first-run flags. Volumes read 50 for BGM and 100 for SE until they are set;
	 * played and startUp are stored as 1 and read 0 when never written.
	 */
	public final class SettingsStorage extends BaseStorage {
		private final String playedKey = "played";
		private final String bgmVolumeKey = "BGMVolume";
		private final String seVolumeKey = "SEVolume";
		private final String startUpKey = "startUp";
		private final String buyKey = "buy";
		private void doNothing() {
		}

		public final void setBgmVolume(int volume) {
			putInt(bgmVolumeKey, volume);
		}
		public final void setSeVolume(int volume) {
			putInt(seVolumeKey, volume);
		}
		public final void markPlayed() {
			putInt(playedKey, 1); 
		}

		public final int getPlayed() {
			return getInt(playedKey);
		}
		
		public final int getBgmVolume() {
			return getIntWithDefault(bgmVolumeKey, 50);
		}

		public final void setBought(boolean buyItem) {
			putBoolean(buyKey, buyItem);
		}
		public final boolean isBought() { 
			return getBoolean(buyKey);
		}
		public final int getSeVolume() { 
			return getIntWithDefault(seVolumeKey, 100);
		}
		public final int getStartUp() { 
			return getInt(startUpKey);
		}
		public final void setStartUp() {
			putInt(startUpKey, 1);
		}
	}

	/**
	 * Player progress: counters, money, tutorials, a bit-flag achievement word and one int per
	 * named achievement, each under its own preference key.
	 */
	final public class AchievementStorage extends BaseStorage {
		private final String achievementsKey = "achievements";
		private final String tutorialsKey = "tutorials";
		private final String havemoneysKey = "havemoneys";
		private final String enemyKillCountKey = "enemykillcount";
		private final String hiSpeedCountKey = "hispeedcount";
		private final String eatedBunnyCountKey = "eatedbunnycount";
        /**
         * A name's position in this array is the index used by setAchievementValue and
         * getAchievementValues; the names themselves are the preference keys.
         */
        private final String[] achievementNames = {"pachinko","oil","money","boost","fall","strangh","missile","ufo","bird","balloon","carrot", "increase"};
        private final String useBillingKey = "usebilling";
		/**
		 * Must stay declared after achievementNames. Fields initialize in textual order, so moving
		 * it up would read a null array and throw. Its value is 12.
		 */
		public int achievementCount = achievementNames.length;
		public AchievementStorage() { 
			
		}
		public final void setEatedBunnyCount(int value) {
			putInt(eatedBunnyCountKey, value);
		}
		public final void setAchievementValue(int index, int value) {
			// An index outside 0 to 11 throws ArrayIndexOutOfBoundsException before anything is
			// written.
			putInt(achievementNames[index], value);
		}
		public final void setUseBilling(boolean use) {
			putBoolean(useBillingKey, use);
		}
		public final boolean isUseBilling() {
			return getBoolean(useBillingKey);
		}

		public final int getEatedBunnyCount() {
			return getInt(eatedBunnyCountKey);
		}
		public final void setMoney(int money) {
			putInt(havemoneysKey, money);
		}
		public final int getMoney() {
			return getInt(havemoneysKey);
		}
		public final void setEnemyKillCount(int value) {
			putInt(enemyKillCountKey, value);
		}
		public final int getEnemyKillCount() {
			return getInt(enemyKillCountKey);
		}
		public final void setHiSpeedCount(int speedValue) {
			putInt(hiSpeedCountKey, speedValue);
		}
		public final int getHiSpeedCount() {
			return getInt(hiSpeedCountKey);
		}
		public final void setAchievements(int achievements) {
			// Holds the bit flags that OpenFeintManager.unlockEarnedAchievements reads, with bit i
			// standing for the i-th achievement in the fetched list.
			putInt(achievementsKey, achievements);
		}
		public final int getAchievements() {
			return getInt(achievementsKey);
		}
		public final void setTutorials(int tutorials) {
			putInt(tutorialsKey, tutorials);
		}
		public final int getTutorials() {
			return getInt(tutorialsKey);
		}
		public final int[] getAchievementValues() {
			// Values follow achievementNames order, and a key that was never written reads 0.
			int values[] = new int[achievementNames.length];
			for (int i = 0; i < achievementNames.length; i++) {
				values[i] = getInt(achievementNames[i]);
			}
			return values;
		}
		/**
		 * Clears progress but leaves settings and the OpenFeint flag untouched. Each put commits
		 * on its own, so one reset makes 19 commits: 6 counters, 12 named achievements and 1
		 * boolean.
		 */
		public final void resetAll() {
			putInt(achievementsKey, 0);
			putInt(havemoneysKey, 0);
			putInt(enemyKillCountKey, 0);
			putInt(hiSpeedCountKey, 0);
			putInt(eatedBunnyCountKey, 0);
			putInt(tutorialsKey, 0);
			for (int i = 0; i < achievementNames.length; i++) {
				putInt(achievementNames[i], 0);
			}
			putBoolean(useBillingKey, false);
		}

	}

	final public class OpenFeintStorage extends BaseStorage {
		private String openFeintKey;
		public OpenFeintStorage() {
			super();
			openFeintKey = "openFeint";
		}
		public final boolean isLoggedIn() {
			// Only a stored 1 counts; the default 0 and any other value read as logged out.
			return getInt(openFeintKey) == 1;
		}
		public final void setLoggedIn() { 
			putInt(openFeintKey, 1);
		}
		private void reset() { 
			putInt(openFeintKey, 0);
		}

	}
	
	/**
	 * All three storage views share one preferences file, so a key used in two of them refers to
	 * the same entry.
	 */
	abstract class BaseStorage {
		private int defaultInt = 0;
		private String defaultString = "nodata";
		private float defaultFloat = 0.0f;
		private long defaultLong = 0L;

		private void putFloat(String key, float f) { 
			editor.putFloat(key, f).commit();
		}
		private float getFloatWithDefault(String key) { 
			return preferences.getFloat(key, defaultFloat);
		}
		private float getFloat(String key, float def) { 
			return preferences.getFloat(key, def);
		}
		private void putLong(String key, long l) { 
			editor.putLong(key, l).commit();
		}
		private long getLongWithDefault(String key) { 
			return preferences.getLong(key, defaultLong);
		}
		private long getLong(String key, long def) { 
			return preferences.getLong(key, def);
		}
		private void putString(String key, String value) { 
			editor.putString(key, value).commit();
		}
		private String getStringWithDefault(String key) { 
			return preferences.getString(key, defaultString);
		}
		private String getString(String key, String def) { 
			return preferences.getString(key, def);
		}
		protected final void putInt(String key, int value) { 
			// commit writes synchronously and reports success, but this method does not pass that
			// result on.
			editor.putInt(key, value).commit();
		}
		protected final int getInt(String key) { 
			 // Missing keys read 0. SharedPreferences throws ClassCastException if the key holds
			 // another type, such as a value written by putBoolean.
			 return preferences.getInt(key, defaultInt); 
		}
		protected final int getIntWithDefault(String key, int def) { 
			 return preferences.getInt(key, def); 
		}
		protected final void putBoolean(String key, boolean value) { 
			editor.putBoolean(key, value).commit();
		}
		protected final boolean getBoolean(String key) { 
			 // Missing keys read false.
			 return preferences.getBoolean(key, false); 
		}
	}
}
