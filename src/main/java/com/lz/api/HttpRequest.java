/*
 * Native callback passing its parameter to SDK.httpRequest on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class HttpRequest extends APIBase {
	@Override
	public void callback(String param) {
		SDK.httpRequest(param);
	}
}
