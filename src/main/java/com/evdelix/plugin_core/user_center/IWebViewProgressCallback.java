/*
 * Callback for web view events: whether to show a fullscreen button, that progress has finished,
 * and a finished page with its title.
 */
package com.evdelix.plugin_core.user_center;

public interface IWebViewProgressCallback {
	void showWithFullscreenButton(boolean isShow);
	void onProgressFinish();
	void onPageFinished(String title);
}
