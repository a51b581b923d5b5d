package com.lz;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lz.sdk.DefaultSDKAdapter;

/**
 * Static entry to the one SDKAdapter of the app. Lifecycle calls come from MainActivity on the UI
 * thread and go straight to the adapter; calls from the game arrive on the engine's thread and are
 * run on the UI thread.
 */
public class SDK {
	private static SDKAdapter adapter;

	/**
	 * Must run before any other call here. Until then adapter is null and every method throws
	 * NullPointerException.
	 */
	public static void init(SDKAdapter sdkAdapter) {
		// 没有可用的渠道适配器时使用默认适配器
		adapter = sdkAdapter != null ? sdkAdapter : new DefaultSDKAdapter();
		// init runs on whichever adapter was chosen, the default one included.
		adapter.init();
	}

	/**
	 * Needs Global.main to be set, or this throws NullPointerException.
	 */
	private static void runOnUiThread(Runnable runnable) {
		Global.main.runOnUiThread(runnable);
	}

	public static void onCreate() {
		adapter.onCreate();
	}

	public static void onStart() {
		adapter.onStart();
	}

	public static void onResume() {
		adapter.onResume();
	}

	public static void onPause() {
		adapter.onPause();
	}

	public static void onStop() {
		adapter.onStop();
	}

	public static void onDestroy() {
		adapter.onDestroy();
	}

	public static void onRestart() {
		adapter.onRestart();
	}

	public static void onNewIntent(Intent intent) {
		adapter.onNewIntent(intent);
	}

	public static void onSaveInstanceState(Bundle outState) {
		adapter.onSaveInstanceState(outState);
	}

	public static void onBackPressed() {
		adapter.onBackPressed();
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		adapter.onConfigurationChanged(newConfig);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		adapter.onWindowFocusChanged(hasFocus);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		adapter.onActivityResult(requestCode, resultCode, data);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		adapter.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	/**
	 * Runs on the caller's thread, like the lifecycle calls, unlike the game calls below.
	 */
	public static void exit() {
		adapter.exit();
	}

	// showLoading and hideLoading come from the UI thread (EgretPlayer), from a waiting thread
	// (auto hide) and from the game; runOnUiThread runs at once when already on the UI thread.
	public static void showLoading() {
		runOnUiThread(() -> adapter.showLoading());
	}

	public static void hideLoading() {
		runOnUiThread(() -> adapter.hideLoading());
	}

	/**
	 * The game calls from here on hop to the UI thread and pass par on unchanged.
	 */
	public static void login() {
		runOnUiThread(() -> adapter.login());
	}

	public static void onLoginRsp(final String par) {
		runOnUiThread(() -> adapter.onLoginRsp(par));
	}

	public static void logout() {
		runOnUiThread(() -> adapter.logout());
	}

	public static void charge(final String par) {
		runOnUiThread(() -> adapter.charge(par));
	}

	public static void setExitInfo(final String par) {
		runOnUiThread(() -> adapter.setExitInfo(par));
	}

	public static void reportRole(final String par) {
		runOnUiThread(() -> adapter.reportRole(par));
	}

	public static void record(final String par) {
		runOnUiThread(() -> adapter.record(par));
	}

	public static void getSysInfo() {
		runOnUiThread(() -> adapter.getSysInfo());
	}

	public static void startMic() {
		runOnUiThread(() -> adapter.startMic());
	}

	public static void stopMic(final String par) {
		runOnUiThread(() -> adapter.stopMic(par));
	}

	public static void httpRequest(final String par) {
		runOnUiThread(() -> adapter.httpRequest(par));
	}
}
