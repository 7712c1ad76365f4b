// Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): the dashboard screen.
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;

public final class Dashboard {
	public static boolean isOpen;

	public static void open() {
		isOpen = true;
		OpenFeint.getDelegate().onDashboardAppear();
	}
}
