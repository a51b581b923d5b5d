/*
 * Native callback passing its parameter to SDK.reportRole on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class ReportRole extends APIBase {
	@Override
	public void callback(String param) {
		SDK.reportRole(param);
	}
}
