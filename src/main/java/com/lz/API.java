/*
 * Exposes a fixed set of named native handlers to the H5 game running in the Egret player, and
 * sends messages back the other way. init binds each name to one handler instance, keeps it in a
 * static map and registers it with Global.nativeAndroid, so it must run after that player is
 * created. call passes a name and a string payload to the page.
 */
package com.lz;

import com.lz.api.APIBase;
import com.lz.api.Charge;
import com.lz.api.ExitInfo;
import com.lz.api.GetSysInfo;
import com.lz.api.HideLoading;
import com.lz.api.HttpRequest;
import com.lz.api.Login;
import com.lz.api.Logout;
import com.lz.api.OnLoginRsp;
import com.lz.api.Record;
import com.lz.api.ReportRole;
import com.lz.api.ShowLoading;
import com.lz.api.StartMic;
import com.lz.api.StopMic;

import java.util.HashMap;
import java.util.Map;

public class API {
	
	private static Map<String, APIBase> API_MAP = new HashMap<String, APIBase>();
	
	public static void init(){
		//H5传递的需要注册接口
        bind("login", Login.class);
        bind("onLoginRsp", OnLoginRsp.class);
        bind("logout", Logout.class);
        bind("charge", Charge.class);
        bind("exitInfo", ExitInfo.class);
        bind("reportRole", ReportRole.class);
        bind("showLoading", ShowLoading.class);
        bind("hideLoading", HideLoading.class);
        bind("record", Record.class);
        bind("getSysInfo", GetSysInfo.class);
        bind("startMic", StartMic.class);
        bind("stopMic", StopMic.class);
        
		bind("httpRequest", HttpRequest.class);
	}
	
	public static void call(String funName, String data){
		Global.nativeAndroid.callExternalInterface(funName, data);
	}
	
	/**
	 * In the map, a repeated name replaces the earlier entry.
	 */
	static void bind(String funName, Class<? extends APIBase> clazz){
		APIBase api = APIBase.getInstance(clazz);
		API_MAP.put(funName, api);
		Global.nativeAndroid.setExternalInterface(funName, api);
	}
}
