/*
 * Channel adapter for the Evdelix ChannelInterface that allows login, role reporting, the
 * second-login notification and payment only after a successful init. A login requested before
 * init completes is remembered in waitForLogin and replayed once, when the init callback reports
 * code 0. Game-side JSON strings are parsed and mapped onto ChannelInterface calls, and results go
 * back through API.call. Activity lifecycle and result events are forwarded to the channel with
 * Global.main. Microphone recording is delegated to SoundRecord, and the captured bytes are
 * returned to the game as a string.
 */
package com.lz.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.lz.API;
import com.lz.Global;
import com.lz.MainActivity;
import com.lz.SoundRecord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdelixSDKAdapter1 extends DefaultSDKAdapter {
	public static final String TAG = "EVDELIX_SDK_1";

	public SoundRecord soundRecord;
	/**
	 * Set only by the init callback: true after code 0 and false after any other code. It guards
	 * login, reportRole, onLoginRsp and charge.
	 */
	public boolean hasInit;
	/**
	 * Set when login is requested before init succeeds, and cleared only after the replayed login.
	 */
	public boolean waitForLogin = false;

	public EvdelixSDKAdapter1() {
		soundRecord = SoundRecord.getInstance();
	}

	@Override
	public void init() {
		ChannelInterface.init(Global.main, true, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject msg) {
				if (code == 0) {
					hasInit = true;
					if (waitForLogin) {
						// hasInit is already true here, so this login call goes straight to the
						// channel and cannot set waitForLogin again before the flag is cleared.
						login();
						waitForLogin = false;
					}
				} else {
					// A failed init leaves waitForLogin untouched, so a pending login stays queued
					// for a later successful init callback.
					hasInit = false;
					Log.d(TAG, "SDK接口初始化失败");
				}
			}
		});
	}

	@Override
	public void reportRole(String par) {
		MainActivity activity = Global.main;
		if (!hasInit) {
			Log.d(TAG, "SDK接口未初始化就尝试上报角色信息");
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(par);
			// The snake_case input keys are renamed for the channel. optString turns each missing
			// key into an empty string, and malformed JSON skips the upload.
			Map<String, Object> playData = new HashMap<String, Object>();
			playData.put("action", jsonObj.optString("action"));
			playData.put("serverID", jsonObj.optString("server_id"));
			playData.put("serverName", jsonObj.optString("server_name"));
			playData.put("roleID", jsonObj.optString("role_id"));
			playData.put("roleName", jsonObj.optString("role_name"));
			playData.put("roleLevel", jsonObj.optString("role_level"));
			playData.put("vipLevel", jsonObj.optString("vip_level"));
			playData.put("balance", jsonObj.optString("balance"));
			playData.put("partyName", jsonObj.optString("party_name"));
			playData.put("role_create_time", jsonObj.optString("role_create_time"));
			playData.put("role_update_time", jsonObj.optString("role_update_time"));
			ChannelInterface.uploadUserData(activity, playData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reload() {
		API.call("reload", null);
		showLoading();
	}

	@Override
	public void login() {
		MainActivity activity = Global.main;
		if (!hasInit) {
			Log.d(TAG, "SDK接口未初始化就尝试登录");
			waitForLogin = true;
			return;
		}

		ChannelInterface.login(activity, new IDispatcherCb() {
			@Override
			public void onFinished(int returnCode, JSONObject msg) {
				// On success, the reply is built from the channel getters plus session_id and uid
				// taken from the channel message. Any other code triggers reload.
				if (returnCode == 0) {
					JSONObject retJson = new JSONObject();
					try {
						retJson.put("game_id", ChannelInterface.getGameId());
						retJson.put("channel_id", ChannelInterface.getChannelID());
						retJson.put("game_name", ChannelInterface.getGameName());
						retJson.put("game_ver", ChannelInterface.getGameVersion());
						retJson.put("game_channel_id", ChannelInterface.getGameChannelId());
						retJson.put("session_id", msg.optString("session_id"));
						retJson.put("uid", msg.optString("uid"));
						loginSuccess(retJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					reload();
				}
			}
		}, new ActionListenerAdapter() {
			@Override
			public void onAccountLogout() {
				Log.d(TAG, "账户注销");
				logoutSuccess();
			}
		});
	}

	public void loginSuccess(JSONObject loginJson) {
		API.call("loginSuccess", loginJson.toString());
	}

	@Override
	public void onLoginRsp(String par) {
		if (!hasInit) {
			Log.d(TAG, "SDK接口未初始化就尝试调用二次登录成功接口");
			return;
		}
		// par is forwarded to the channel as it is, without parsing.
		ChannelInterface.onLoginRsp(par);
	}

	@Override
	public void logout() {
		ChannelInterface.logout(Global.main, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject msg) {
				if (22 == code) {
					Log.e(TAG, "退出账户成功");
					logoutSuccess();
				} else {
					Log.e(TAG, "退出账户失败");
				}
			}
		});
	}

	public void logoutSuccess() {
		reload();
	}

	@Override
	public void charge(String par) {
		MainActivity activity = Global.main;
		if (!hasInit) {
			Log.d(TAG, "SDK接口未初始化就尝试充值");
			return;
		}
		try {
			JSONObject payOrderJson = new JSONObject(par);
			// Missing string fields become empty strings, and a missing product_count or
			// real_pay_money becomes 0, so the order is still sent with those defaults.
			ChannelInterface.buy(activity, payOrderJson.optString("order_id"), payOrderJson.optString("role_uid"),
					payOrderJson.optString("role_name"), payOrderJson.optString("role_level"),
					payOrderJson.optString("server_id"), payOrderJson.optString("server_name"),
					payOrderJson.optString("product_name"), payOrderJson.optString("product_id"),
					payOrderJson.optString("pay_info"), payOrderJson.optInt("product_count"),
					payOrderJson.optInt("real_pay_money"), payOrderJson.optString("notify_url"),
					payOrderJson.optString("extra_data"), new IDispatcherCb() {
						@Override
						public void onFinished(int code, JSONObject msg) {
							// The message is logged for every code, and this callback sends no
							// payment result to the game.
							Log.d(TAG, "充值接口调用成功");
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exit() {
		Activity act = Global.main;
		ChannelInterface.exit(act, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject msg) {
				switch (code) {
				case 25:
					// 确认退出
					Log.d(TAG, "channel has exit ui");
					// A content of 33, which is also the value when the field is missing, means
					// the player did not confirm; only other values end the game.
					int value = msg.optInt("content", 33);
					if (value != 33) {
						doExit();
					}
					break;
				// Code 26 falls back to the local confirmation dialog, and any other code does
				// nothing.
				case 26:
					showExitDialog(act);
					break;
				}
			}
		});
	}

	@Override
	public void doExit() {
		// The game is told about the exit before the process ends. The 300 ms sleep runs on a new
		// thread, so the caller returns immediately.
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
	public void startMic() {
		boolean startRet = soundRecord.startRecord();
		startMicCallBack(startRet);
	}

	@Override
	public void startMicCallBack(boolean ret) {
		// A failed start is sent to the game as an empty string, not as a false flag.
		API.call("startMicBack", (ret ? "1" : ""));
	}

	@Override
	public void stopMic(String par) {
		boolean isWish = false;
		try {
			JSONObject jsonSpecialSupportCall = new JSONObject(par);
			isWish = jsonSpecialSupportCall.optBoolean("sendWish");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This adapter is passed only when sendWish is true. A missing flag or an unparseable par
		// leaves isWish false and passes null.
		soundRecord.stopRecord(isWish ? this : null);
	}

	@Override
	public void stopMicCallBack() {
		byte[] bytes = soundRecord.getSoundBuffer();
		try {
			// ISO-8859-1 maps each byte to exactly one char, so the buffer survives one-to-one as
			// a string; for example, byte 0xFF becomes U+00FF. A null buffer throws here, and the
			// exception is only logged.
			String micResult = new String(bytes, "ISO-8859-1");
			API.call("stopMicBack", micResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void record(String par) {
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are forwarded to the channel without the hasInit check.
		ChannelInterface.onRequestPermissionsResult(Global.main, requestCode, permissions, grantResults);
	}

	@Override
	public void onCreate() {
		// Each lifecycle method forwards to the channel with Global.main. Save-state, back-press
		// and configuration changes are not forwarded.
		ChannelInterface.onCreate(Global.main);
	}

	@Override
	public void onStart() {
		ChannelInterface.onStart(Global.main);
	}

	@Override
	public void onResume() {
		ChannelInterface.onResume(Global.main);
	}

	@Override
	public void onPause() {
		ChannelInterface.onPause(Global.main);
	}

	@Override
	public void onStop() {
		ChannelInterface.onStop(Global.main);
	}

	@Override
	public void onDestroy() {
		ChannelInterface.onDestroy(Global.main);
	}

	@Override
	public void onRestart() {
		ChannelInterface.onRestart(Global.main);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ChannelInterface.onActivityResult(Global.main, requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ChannelInterface.onWindowFocusChanged(Global.main, hasFocus);
	}

	@Override
	public void onNewIntent(Intent intent) {
		ChannelInterface.onNewIntent(Global.main, intent);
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

	@Override
	public void setExitInfo(String par) {
	}
}
