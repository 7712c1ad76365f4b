// Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): the logged-in user.
package com.openfeint.api.resource;

public final class CurrentUser extends User {
	public CurrentUser(String name) {
		super(name);
	}
}
