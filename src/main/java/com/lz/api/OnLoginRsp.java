/*
 * Native callback passing its parameter to SDK.onLoginRsp on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class OnLoginRsp extends APIBase {
	@Override
	public void callback(String param) {
		SDK.onLoginRsp(param);
	}
}
