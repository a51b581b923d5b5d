/*
 * Native callback passing its parameter to SDK.record on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class Record extends APIBase {
	@Override
	public void callback(String param) {
		SDK.record(param);
	}
}
