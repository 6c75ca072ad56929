package com.sylato.otto;

import com.squareup.otto.Bus;

/** The one otto Bus of the app (main thread). */
public class BusProvider {
	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}
}
