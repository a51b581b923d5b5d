/*
 * Native callback ignoring its parameter; calls SDK.getSysInfo on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class GetSysInfo extends APIBase {
	@Override
	public void callback(String param) {
		SDK.getSysInfo();
	}
}
