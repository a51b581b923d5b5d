/*
 * Native callback passing its parameter to SDK.setExitInfo on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class ExitInfo extends APIBase {
	@Override
	public void callback(String param) {
		SDK.setExitInfo(param);
	}
}
