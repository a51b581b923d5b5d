/*
 * Native callback ignoring its parameter; calls SDK.login on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class Login extends APIBase {
	@Override
	public void callback(String param) {
		SDK.login();
	}
}
