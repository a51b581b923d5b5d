/*
 * Builds MainActivity under Robolectric with create only and checks the player it makes. It checks
 * the SDK adapter class, the interface names the game can call, and the game URL with its v stamp.
 * It also checks that the root layout is the content view and that a loading view is shown.
 */
package com.lz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lz.sdk.EvdelixSDKAdapter1;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppStartTest extends AppCase {
	@Test
	public void startsPlayerWithSdkAdapterAndLoading() throws Exception {
		long t = System.currentTimeMillis();
		// Checked right after create: the engine's running report hides the loading view 1.8 s later.
		ctrl = Robolectric.buildActivity(MainActivity.class).create();
		act = ctrl.get();
		egret = Global.nativeAndroid;
		assertEquals(EvdelixSDKAdapter1.class, adapter().getClass());
		assertTrue(egret.getInterfaceNames().containsAll(Arrays.asList("login", "onLoginRsp", "logout", "charge",
				"exitInfo", "reportRole", "showLoading", "hideLoading", "record", "getSysInfo", "startMic", "stopMic",
				"httpRequest")));
		// The whole URL must be app_url followed by ?v= and digits, with nothing else.
		// Pattern.quote makes dots or a question mark inside the configured base match literally.
		Matcher m = Pattern.compile(Pattern.quote(act.getString(R.string.app_url)) + "\\?v=(\\d+)").matcher(egret.getUrl());
		assertTrue(egret.getUrl(), m.matches());
		long v = Long.parseLong(m.group(1));
		// t is read before create, so a v between t and now proves the stamp is
		// System.currentTimeMillis() taken during create.
		assertTrue(v >= t && v <= System.currentTimeMillis());
		assertSame(egret.getRootFrameLayout(), Global.rootLayout);
		assertSame(Global.rootLayout, shadowOf(act).getContentView());
		assertNotNull(loading());
	}
}
