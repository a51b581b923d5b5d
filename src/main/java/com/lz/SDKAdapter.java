/*
 * Declares the calls a channel adapter must answer: startup and account flow (init, login, logout,
 * charge, role reporting), game exit, the loading view, device info, an HTTP relay, microphone
 * recording, and forwarding of Android activity events, permission results and activity results.
 */
package com.lz;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface SDKAdapter {
	void init();

	void reload();

	void login();

	void onLoginRsp(String par);

	void logout();

	void charge(String par);

	void exit();

	void setExitInfo(String par);

	void showLoading();

	void hideLoading();

	void getSysInfo();

	void httpRequest(String par);

	void reportRole(String par);

	void startMic();

	/**
	 * The boolean reports whether recording started; the shown implementation sends it to the game
	 * as "1" or as an empty string.
	 */
	void startMicCallBack(boolean enable);

	void stopMic(String par);

	void stopMicCallBack();

	void record(String par);

	void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onCreate();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onRestart();

	void onWindowFocusChanged(boolean hasFocus);

	void onNewIntent(Intent intent);

	void onSaveInstanceState(Bundle outState);

	void onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

}
