// Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): scores, kept by board id.
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps submitted scores only in this process's memory, unlike OpenFeint, which ranks them on its
 * servers.
 */
public final class Score {
	public static final Map<String, List<Long>> submitted = new HashMap<String, List<Long>>();
	public final long score;
	public final String displayText;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		if (!OpenFeint.isUserLoggedIn()) {
			cb.onFailure("not logged in");
			return;
		}
		List<Long> scores = submitted.get(leaderboard.resourceID);
		if (scores == null) {
			scores = new ArrayList<Long>();
			submitted.put(leaderboard.resourceID, scores);
		}
		boolean best = true;
		for (long s : scores) {
			best &= s < score;
		}
		scores.add(score);
		cb.onSuccess(best);
	}

	public abstract static class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);

		public void onFailure(String message) {}
	}
}
