/*
 * Base adapter that leaves the channel operations as no-ops and supplies shared behaviour: a local
 * exit confirmation dialog, loading view toggling, device information reporting and an HTTP relay.
 * httpRequest strips the control fields and sends the rest asynchronously. Both success and
 * failure go through httpRequestComplete, which answers the game side through API.call and echoes
 * the request id back. Channel subclasses override the no-ops and reuse showExitDialog, doExit and
 * the loading methods.
 */
package com.lz.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.lz.API;
import com.lz.Global;
import com.lz.Loading;
import com.lz.SDKAdapter;
import com.lz.utils.HttpUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class DefaultSDKAdapter implements  SDKAdapter{
	public JSONObject exitInfo;

	@Override
	public void init() {

	}
	@Override
	public void reload() {

	}
	@Override
	public void login() {

	}
	@Override
	public void onLoginRsp(String par) {

	}
	@Override
	public void logout() {

	}
	@Override
	public void charge(String par) {

	}
	@Override
	public void exit() {

	}
	/**
	 * Ends the game; the base adapter has nothing to end, so it does nothing.
	 */
	public void doExit() {

	}
	/**
	 * Local exit confirmation for channels without their own exit UI: "退出游戏" calls doExit.
	 */
	protected void showExitDialog(Activity activity) {
		// The positive button ("continue game") only dismisses the dialog. The negative one ("quit
		// game") dismisses it and then calls doExit, which is a no-op here, so the dialog ends the
		// game only in subclasses that override doExit.
		new AlertDialog.Builder(activity)
				.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						doExit();
					}
				}).setMessage("确定要退出游戏吗？").create().show();
	}
	@Override
	public void setExitInfo(String par) {

	}
	@Override
	public void showLoading() {
		Loading.showLoadingView();
	}
	@Override
	public void hideLoading() {
		Loading.hideLoadingView();
	}
	@Override
	public void getSysInfo() {
		ContentResolver contentResolver=Global.main.getContentResolver();
		// If the id is null, JSONObject.put with a null value removes the key, so the reply then
		// has no "uid" field.
		String androidId=Settings.System.getString(contentResolver,Settings.Secure.ANDROID_ID);
		String phoneModel= Build.MODEL;
		String phoneBrand = Build.BRAND;
		String osVersion = Build.VERSION.RELEASE;
		JSONObject json=new JSONObject();
		try {
			json.put("model", phoneModel);
			json.put("os","Android");
			json.put("version",osVersion);
			json.put("uid",androidId);
			json.put("brand",phoneBrand);
		}catch (Exception e){
			e.printStackTrace();
		}
		API.call("getSysInfoSuccess", json.toString());
	}
	@Override
	public void httpRequest(String par) {
		String rid=null;
		try {
			JSONObject info=new JSONObject(par);
			// getString throws when a key is missing. Because __rid is read last, a missing __url
			// or __method leaves rid null in the failure reply.
			final String url=info.getString("__url");
			final String type=info.getString("__method");
			rid=info.getString("__rid");
			// 去掉以"__"开头的控制字段，其余作为请求参数
			Iterator<String> it =info.keys();
			while(it.hasNext()){
				String next= it.next();
				// For input {"__url":"u","__method":"POST","__rid":"7","a":1} the loop leaves
				// {"a":1}, and that becomes the request body.
				if(next.startsWith("__")){
					it.remove();
				}
			}
			// A final copy is needed so the anonymous callback can capture the request id.
			final String rid_=rid;
			HttpUtils.requestAsyn(url, info.toString(), type, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					httpRequestComplete(rid_,result);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			// Failures answer with an empty result, so the game side still receives a completion
			// for this rid.
			httpRequestComplete(rid,"");
		}
	}
	public void httpRequestComplete(String rid,String result) {
		JSONObject json=new JSONObject();
		try {
			// put drops a null rid from the object, so failure replies for requests without a
			// readable __rid carry only "result".
			json.put("rid", rid);
			json.put("result",result);
		}catch (Exception e){
			e.printStackTrace();
		}
		Log.e("httpRequestComplete", result);
		API.call("httpRequestComplete", json.toString());
	}
	@Override
	public void reportRole(String par) {
		
	}
	@Override
	public void startMic() {
		
	}
	@Override
	public void startMicCallBack(boolean enable) {
		
	}
	@Override
	public void stopMic(String par) {
		
	}
	@Override
	public void stopMicCallBack() {
		
	}
	@Override
	public void record(String par) {
		
	}
	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions,
			int[] grantResults) {
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	public void onCreate() {
		
	}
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
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}
	@Override
	public void onNewIntent(Intent intent) {
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	@Override
	public void onBackPressed() {
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

}
