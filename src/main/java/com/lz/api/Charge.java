/*
 * Native callback passing its parameter to SDK.charge on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class Charge extends APIBase {
	@Override
	public void callback(String param) {
		SDK.charge(param);
	}
}
