/*
 * Native callback ignoring its parameter; calls SDK.showLoading on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class ShowLoading extends APIBase {
	@Override
	public void callback(String param) {
		SDK.showLoading();
	}
}
