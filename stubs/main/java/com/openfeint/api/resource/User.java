// Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): a user.
package com.openfeint.api.resource;

public class User {
	public final String name;

	public User(String name) {
		this.name = name;
	}
}
