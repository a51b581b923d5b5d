/*
 * Native callback passing its parameter to SDK.stopMic on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class StopMic extends APIBase {
	@Override
	public void callback(String param) {
		SDK.stopMic(param);
	}
}
