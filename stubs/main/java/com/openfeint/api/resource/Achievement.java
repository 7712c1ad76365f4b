// Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): the game's achievements,
// listed in the order of achievements (empty until a test fills it); isUnlocked is true once unlocked.
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Achievement {
	public static final List<Achievement> achievements = new ArrayList<Achievement>();
	public static final Set<String> unlocked = new HashSet<String>();
	public final String resourceID;
	public boolean isUnlocked;

	public Achievement(String resourceID) {
		this.resourceID = resourceID;
		this.isUnlocked = unlocked.contains(resourceID);
	}

	public void unlock(UnlockCB cb) {
		if (!OpenFeint.isUserLoggedIn()) {
			cb.onFailure("not logged in");
			return;
		}
		isUnlocked = true;
		cb.onSuccess(unlocked.add(resourceID));
	}

	public static void list(ListCB cb) {
		for (Achievement a : achievements) {
			a.isUnlocked = unlocked.contains(a.resourceID);
		}
		cb.onSuccess(new ArrayList<Achievement>(achievements));
	}

	public abstract static class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);

		public void onFailure(String message) {}
	}

	public abstract static class ListCB {
		public abstract void onSuccess(List resources);

		public void onFailure(String message) {}
	}
}
