/*
 * Channel adapter that drives the Evdelix ChannelInterface for init, login, logout and exit, and
 * reports outcomes to the game side through API.call. A successful logout and an account logout
 * signalled by the channel both end in reload, which tells the game to reload and shows the
 * loading view. Exit goes through the channel's exit flow. When the player confirms, doExit
 * notifies the game and then ends the process after a short delay on a background thread.
 */
package com.lz.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.lz.API;
import com.lz.Global;

import org.json.JSONObject;

public class EvdelixSDKAdapter extends DefaultSDKAdapter {

	public JSONObject exitInfo;

	@Override
	public void init() {
		// The init result is ignored, so login goes to the channel whether or not initialization
		// succeeded.
		ChannelInterface.init(Global.main, true, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject msg) {
			}
		});
	}

	@Override
	public void reload() {
		API.call("reload", null);
		showLoading();
	}

	@Override
	public void login() {
		ChannelInterface.login(Global.main, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject msg) {
				// Only code 0 is handled, and the channel message is passed to the game unchanged;
				// any other code produces no reply.
				if (code == 0) {
					loginSuccess(msg);
				}
			}
		}, new ActionListenerAdapter() {
			@Override
			public void onAccountLogout() {
				Log.d("DLSDKLogout", "账户注销");
				logoutSuccess();
			}
		});
	}

	public void loginSuccess(JSONObject loginJson) {
		API.call("loginSuccess", loginJson.toString());
	}

	@Override
	public void logout() {
		ChannelInterface.logout(Global.main, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject msg) {
				// Code 22 is treated as logout success; other codes are only logged, and the game
				// is not reloaded.
				if (22 == code) {
					Log.e("DLSDKLogoutCB", "退出账户成功");
					logoutSuccess();
				} else {
					Log.e("DLSDKLogoutCB", "退出账户失败");
				}
			}
		});
	}

	public void logoutSuccess() {
		reload();
	}

	@Override
	public void charge(String par) {
	}

	@Override
	public void setExitInfo(String par) {
	}

	@Override
	public void exit() {
		ChannelInterface.exit(Global.main, new IDispatcherCb() {

			@Override
			public void onFinished(int code, JSONObject msg) {
				// Code 25: a "content" of 33 (also the default when the field is missing) means exit
				// was not confirmed, so the game keeps running. Code 26: the channel has no exit UI,
				// so a local confirm dialog is shown.
				if (code == 25) {
					Log.e("DLSDKExit", "退出游戏");
					int exitState = msg.optInt("content", 33);
					if (exitState != 33) {
						doExit();
					}
				} else if (code == 26) {
					showExitDialog(Global.main);
				}
			}
		});
	}

	@Override
	public void doExit() {
		// The game is notified before the delayed shutdown starts. The 300 ms sleep runs on a new
		// thread, so the caller is not blocked.
		API.call("onExitGame", null);
		// 稍作延迟后再结束进程
		Runnable exitTask = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (null != Global.nativeAndroid) {
					Global.nativeAndroid.exitGame();
				}
				Global.main.finish();
				System.exit(0);
			}
		};
		new Thread(exitTask).start();
	}

	@Override
	public void reportRole(String par) {
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		ChannelInterface.onRequestPermissionsResult(Global.main, requestCode, permissions, grantResults);
	}

	@Override
	public void record(String par) {
	}

	/**
	 * The lifecycle callbacks are empty here, so this adapter does not forward activity events to
	 * the channel.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
	}
}
