/*
 * Native callback ignoring its parameter; calls SDK.startMic on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class StartMic extends APIBase {
	@Override
	public void callback(String param) {
		SDK.startMic();
	}
}
