// Stand-in for the OpenFeint SDK, a sign-in and leaderboard service that is not served here:
// in memory, written from this app's calls.
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.openfeint.api.resource.CurrentUser;

public final class OpenFeint {
	private static Context context;
	private static OpenFeintSettings settings;
	private static OpenFeintDelegate delegate;
	private static CurrentUser currentUser;

	public static void initializeWithoutLoggingIn(Context ctx, OpenFeintSettings s, OpenFeintDelegate d) {
		context = ctx;
		settings = s;
		delegate = d;
	}

	public static OpenFeintDelegate getDelegate() {
		return delegate;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Logs a user in and tells the delegate on the main thread. */
	public static void login() {
		final CurrentUser user = new CurrentUser(settings.name);
		currentUser = user;
		final OpenFeintDelegate d = delegate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				d.userLoggedIn(user);
			}
		});
	}

	public static boolean isUserLoggedIn() {
		return currentUser != null;
	}

	public static void logoutUser() {
		currentUser = null;
	}
}
