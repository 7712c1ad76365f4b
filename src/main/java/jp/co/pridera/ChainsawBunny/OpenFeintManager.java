/*
 * Wraps the OpenFeint library for the game in one lazily created instance: setup, login,
 * dashboard, scores, achievements and the connection dialogs. init configures the library without
 * logging in. Once a login completes, LoginDelegate sets loggedIn and calls loadAchievements. Its
 * result list feeds unlockEarnedAchievements, which unlocks each entry whose bit is set in
 * GameData's achievement flags. Dialog answers reach the game as GameSurfaceView commands, and the
 * dialog from showMessageDialog queues end-dialog on both yes and cancel. Results of score, unlock
 * and cloud calls come back through callbacks that do nothing.
 */
package jp.co.pridera.ChainsawBunny;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CloudStorage;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.util.ArrayList;
import java.util.List;

public final class OpenFeintManager {

	private static final String gameName   = "ChainsawBunny";
	private static final String productKey = "YOUR_PRODUCT_KEY";
	private static final String productSecret = "YOUR_PRODUCT_SECRET";
	private static final String productId = "YOUR_APP_ID";

	/**
	 * Package-private so LoginDelegate can set it; init seeds it from the library's current login
	 * state.
	 */
	boolean loggedIn;
	private Context context = null;

	// Achievement
	List achievementList = null;

	// CloudStorage
	List cloudSaveList = null;
	private static OpenFeintManager instance = null;

	public static OpenFeintManager getInstance() {
		// The instance is created on the first call.
		if (instance == null) {
			instance = new OpenFeintManager();
		}
		return instance;
	}
	
	/**
	 * Yes and cancel both queue the end-dialog command, through LoginDismissListener and
	 * LoginCancelListener.
	 */
	void showMessageDialog(final Context context, final String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new LoginDismissListener(this));
		alertDialogBuilder.setOnCancelListener(new LoginCancelListener(this));
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}	
	
	/**
	 * Both answers open a second dialog from showMessageDialog asking for a network connection, so
	 * the end-dialog command for this chain is queued by that second dialog.
	 */
	private void showTitledDialog(final Context context, final String title, final String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new NetConnectRetryListener(this, context));
		alertDialogBuilder.setOnCancelListener(new NetConnectCancelListener(this, context));
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}

	/**
	 * Sets up the library with the product settings and a LoginDelegate but starts no login;
	 * loggedIn begins as whether a user is already signed in.
	 */
	public final void init(Context context) {
		this.context = context;

		OpenFeintSettings offlineSettings = new OpenFeintSettings(gameName, productKey, productSecret, productId);
		OpenFeint.initializeWithoutLoggingIn(this.context, offlineSettings, createDelegate());
		loggedIn = isLoggedIn();
	}

	/**
	 * required decides what declining does: when true, no or cancel opens a prompt to connect;
	 * when false, they queue end-dialog. Yes closes the dialog, records the login flag in
	 * GameData, then tries login().
	 */
	public final void showConnectDialog(final Context context, final boolean required, final String title, final String message) {
		final OpenFeintManager manager = this;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
				// The flag is saved before login is attempted, so it stays 1 even when no network
				// is found.
				GameData.getInstance().getOpenFeintStorage().setLoggedIn();
				// With no network, a cannot-connect dialog opens and start-dialog is queued right
				// after the end-dialog above, and no toast is shown.
				if (!login()) {
					manager.showTitledDialog(context, "", context.getResources().getString(R.string.openfeint_cannot_connected));
					GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_START_DIALOG);
					return;
				}
				if (required == false) {
					// Shown when a login was started from an optional prompt; a required prompt
					// gives no toast.
					Toast.makeText(context, context.getResources().getString(R.string.connect), Toast.LENGTH_SHORT).show();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (required == true) {
					manager.showMessageDialog(context, context.getResources().getString(R.string.prease_connect));
				} else {
					GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
				}
			}
		});
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (required == true) {
					manager.showMessageDialog(context, context.getResources().getString(R.string.prease_connect));
				} else {
					GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
				}
			}
		};
		alertDialogBuilder.setOnCancelListener(onCancelListener);
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}

	private OpenFeintDelegate createDelegate() {
		return new LoginDelegate(this);
	}

	/**
	 * True means a login was started because the network was up, not that it finished; completion
	 * arrives in LoginDelegate.userLoggedIn.
	 */
	public static boolean login() {
		boolean b = false;
		if (OpenFeint.isNetworkConnected()) {
			OpenFeint.login();
			b = true;
		}
		return b;
	}

	private static boolean isLoggedIn() {
		return OpenFeint.isUserLoggedIn();
	}

	private static void logout() {
		OpenFeint.logoutUser();
	}

	public static void openDashboard() {
		Dashboard.open();
	}

	// Score
	public final void submitScore(long score, String leaderboardId) {
		(new Score(score, null)).submitTo(new Leaderboard(leaderboardId),
				new Score.SubmitToCB() {
					@Override
					public void onFailure(String str) {
					}

					@Override
					public void onSuccess(boolean bool) {
					}
				});
	}

	// Achievement
	public final void unlockAchievement(String achievementKey) {
		Achievement a = new Achievement(achievementKey);
		a.unlock(new Achievement.UnlockCB() {
			@Override
			public void onSuccess(boolean bool) {
			}

			@Override
			public void onFailure(String str) {
			}
		});
	}
	
	/**
	 * Runs asynchronously. On success the fetched list replaces achievementList and earned
	 * achievements are unlocked; on failure nothing changes.
	 */
	public final void loadAchievements() {
		final OpenFeintManager manager = this;
		Achievement.list(new Achievement.ListCB() {
			@Override
			public void onSuccess(List resources) {
				manager.achievementList = new ArrayList(resources);
				manager.unlockEarnedAchievements();
			}

			@Override
			public void onFailure(String str) {
			}
		});
	}

	public final void unlockEarnedAchievements() {
		int achievementFlags = GameData.getInstance().getAchievementStorage().getAchievements();
		// Zero means nothing was earned. A negative value, which has bit 31 set, also returns
		// here, so -2147483647 (bits 31 and 0) unlocks nothing.
		if (achievementFlags <= 0) return;

		// Each bit of the stored flags marks one earned achievement, in list order
		for (int i = 0; i < achievementList.size(); i++) {
			// Relies on achievementList having been filled by loadAchievements. Java masks int
			// shift counts to 5 bits, so in a list of more than 32 entries, entry 32 tests bit 0
			// again and entry 33 tests bit 1.
			Achievement a = (Achievement) this.achievementList.get(i);
			// The shift binds tighter than the bitwise and. For example, flags 5 (binary 101)
			// selects entries 0 and 2. At i = 31 the masked result is negative, so that entry
			// never passes the > 0 test. Entries already unlocked are skipped.
			if ((achievementFlags & 1 << i) > 0 && !a.isUnlocked) {
				a.unlock(new Achievement.UnlockCB() {
					@Override
					public void onSuccess(boolean
							unlocked) {
					}
				});
			}
		}
	}

	// CloudStorage
	private void saveToCloud(String key, byte[] data) {
		CloudStorage.save( key, data, new CloudStorage.SaveCB() {
			@Override
			public void onSuccess() {}
			@Override
			public void onFailure(String s) {}
		});
	}

	private void loadFromCloud(String key) {
		CloudStorage.load( key, new CloudStorage.LoadCB() {
			@Override
			public void onSuccess(byte[] loadedData) {}
			@Override
			public void onFailure(String s) {}
		});
	}

	private void listCloudSaves() {
		final OpenFeintManager manager = this;
		CloudStorage.list(new CloudStorage.ListCB() {
			@Override
			public void onSuccess(List resources) {
				// An empty result keeps the previous list, which stays null until a non-empty one
				// arrives.
				if (resources.size() != 0) {
					manager.cloudSaveList = new ArrayList(resources);
				}
			}
			@Override
			public void onFailure(String s) {}
		});
	}
}
