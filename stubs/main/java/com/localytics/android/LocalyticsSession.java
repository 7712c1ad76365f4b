// Stand-in for the Localytics analytics client, which is not served here: keeps the session state
// and the events tagged in it, and logs the closed sessions' events when it uploads.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LocalyticsSession {
	public boolean open;
	public final List<String> events = new ArrayList<String>();
	public final List<String> closed = new ArrayList<String>();

	public LocalyticsSession(Context context, String appKey) {
	}

	/** Opens a session. */
	public void open() {
		open = true;
	}

	/** Closes the session. */
	public void close() {
		open = false;
		closed.addAll(events);
		events.clear();
	}

	/** Uploads the closed sessions' events. */
	public void upload() {
		Log.i("analytics", "upload " + closed);
		closed.clear();
	}

	/** Tags an event in the open session. */
	public void tagEvent(String event) {
		if (open) {
			events.add(event);
		}
	}
}
