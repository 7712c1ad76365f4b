// Stand-in for the OpenFeint SDK (see OpenFeint): the app's session callbacks.
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate {
	public void onDashboardAppear() {}

	public void onDashboardDisappear() {}

	public void userLoggedIn(CurrentUser user) {}

	public void userLoggedOut(User user) {}
}
