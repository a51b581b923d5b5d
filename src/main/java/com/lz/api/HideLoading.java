/*
 * Native callback ignoring its parameter; calls SDK.hideLoading on the UI thread.
 */
package com.lz.api;

import com.lz.SDK;

public class HideLoading extends APIBase {
	@Override
	public void callback(String param) {
		SDK.hideLoading();
	}
}
