package com.lz;

import android.widget.FrameLayout;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Shared state of the shell: the running activity, the current player and its root layout.
 */
public class Global {
	/**
	 * Plain static fields, null until something assigns them; code that reads them must not run
	 * earlier.
	 */
	public static MainActivity main;
	public static EgretNativeAndroid nativeAndroid;
	public static FrameLayout rootLayout;
}
