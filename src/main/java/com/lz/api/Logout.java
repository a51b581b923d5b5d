/*
 * Native callback ignoring its parameter; calls SDK.logout on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class Logout extends APIBase {
	@Override
	public void callback(String param) {
		SDK.logout();
	}
}
