package com.lz.api;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * One named call of the game into native code; each subclass has a single shared instance.
 */
public abstract class APIBase implements INativePlayer.INativeInterface {

	private static Map<Class<? extends APIBase>, APIBase> INSTANCES = new HashMap<Class<? extends APIBase>, APIBase>();

	/**
	 * Returns null when newInstance fails, for example with no public no-argument constructor.
	 * Nothing is cached then, so the next call tries again.
	 */
	public static APIBase getInstance(Class<? extends APIBase> clazz) {
		APIBase api = INSTANCES.get(clazz);
		if (api == null) {
			try {
				api = clazz.newInstance();
				INSTANCES.put(clazz, api);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return api;
	}
}
