// Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): a leaderboard by id.
package com.openfeint.api.resource;

public final class Leaderboard {
	public final String resourceID;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}
}
