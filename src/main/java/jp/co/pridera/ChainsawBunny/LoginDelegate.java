/*
 * Receives OpenFeint login events for OpenFeintManager. On login it sets the manager's loggedIn
 * flag and starts loading achievements, which then unlocks the earned ones; other events do
 * nothing.
 */
package jp.co.pridera.ChainsawBunny;

import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

final class LoginDelegate extends OpenFeintDelegate {
  private OpenFeintManager manager;
  
  LoginDelegate(OpenFeintManager manager) {
	  this.manager = manager;
  }
  
	@Override
	public void onDashboardAppear() {}
	
	@Override
	public void onDashboardDisappear() {}
	
	@Override
	public void userLoggedIn(CurrentUser user) {
        manager.loggedIn = true;
		manager.loadAchievements();
	}
	
	@Override
	public void userLoggedOut(User user) {}
}
