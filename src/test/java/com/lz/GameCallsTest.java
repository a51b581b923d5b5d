/*
 * Drives the app as the H5 game would: each test starts MainActivity, sends a call by interface
 * name with a JSON string, and reads the answers the app sends back under their own names. Results
 * that arrive later, such as HTTP answers, recording and the delayed loading hide, are polled with
 * waitFor instead of assumed ready. The tests cover device info, HTTP requests matched by rid, the
 * loading view, the microphone and its permission codes 0x10/0x11, and the no-network path. They
 * also cover engine state and error reports, the back-key exit dialog, lifecycle forwarding to the
 * channel SDK, and the fallback adapter.
 */
package com.lz;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.evdelix.core.UnionSdkInner;
import com.lz.sdk.DefaultSDKAdapter;
import com.lz.sdk.EvdelixSDKAdapter;
import com.lz.sdk.EvdelixSDKAdapter1;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCallsTest extends AppCase {
	@Test
	public void getSysInfoAnswersDevice() throws Exception {
		start();
		call("getSysInfo", "{}");
		JSONObject j = new JSONObject(last("getSysInfoSuccess"));
		assertEquals(Build.MODEL, j.getString("model"));
		assertEquals("Android", j.getString("os"));
		assertEquals(Build.VERSION.RELEASE, j.getString("version"));
		assertEquals(ID, j.getString("uid"));
		assertEquals(Build.BRAND, j.getString("brand"));
	}

	@Test
	public void httpRequestSendsFieldsAndEchoesRid() throws Exception {
		// /q answers 200 with a non-ASCII body, so the expected result also checks UTF-8 decoding;
		// /bad answers 500, whose result is expected to be empty.
		LocalServer s = new LocalServer().on("/q", 200, "答案").on("/bad", 500, "x");
		try {
			start();
			call("httpRequest", req(s.url("/q"), "GET", "1"));
			call("httpRequest", req(s.url("/q"), "POST", "2"));
			call("httpRequest", req(s.url("/bad"), "GET", "3"));
			// No __url at all: the app must still answer, with empty rid and result, which is
			// collected below under the key "".
			call("httpRequest", "{\"__method\":\"GET\",\"__rid\":\"4\"}");
			Map<String, String> got = new HashMap<>();
			// The four answers may come in any order, so they are matched by rid, not by position.
			waitFor(() -> answers("httpRequestComplete").size() == 4);
			for (String a : answers("httpRequestComplete")) {
				JSONObject j = new JSONObject(a);
				got.put(j.optString("rid"), j.getString("result"));
			}
			Map<String, String> want = new HashMap<>();
			want.put("1", "答案");
			want.put("2", "答案");
			want.put("3", "");
			want.put("", "");
			assertEquals(want, got);
			// Both requests send a="1 2" and b=c. GET puts them form-encoded in the query, and
			// POST puts them in the body, with the space written as +.
			assertTrue(s.requests.containsAll(Arrays.asList("GET /q?a=1+2&b=c", "POST /q a=1+2&b=c")));
		} finally {
			s.stop();
		}
	}

	/**
	 * Fields starting with __ steer the request (URL, method, rid), and the other fields are the
	 * parameters sent. The URL is pasted in unescaped, so it must not contain a quote.
	 */
	private static String req(String url, String method, String rid) {
		return "{\"__url\":\"" + url + "\",\"__method\":\"" + method + "\",\"__rid\":\"" + rid + "\",\"a\":\"1 2\",\"b\":\"c\"}";
	}

	@Test
	public void showAndHideLoading() throws Exception {
		start();
		// Waits until the loading view shown at start has been hidden, so the showLoading below
		// starts from nothing shown.
		waitFor(() -> loading() == null);
		call("showLoading", "{}");
		assertNotNull(loading());
		call("hideLoading", "{}");
		assertNull(loading());
		// A hideLoading with nothing showing must not fail, and a later showLoading must show the
		// view again.
		call("hideLoading", "{}");
		call("showLoading", "{}");
		assertNotNull(loading());
	}

	@Test
	public void micRecordsAndAnswers() throws Exception {
		// Each read sleeps 5 ms and fills the buffer with byte 0xE9, so recording yields data at
		// once. The final stopMicBack is expected to be a run of U+00E9 characters.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return 0;
				}
				Arrays.fill(b, off, off + size, (byte) 0xE9);
				return size;
			}
		});
		start();
		// Three rounds stop with sendWish false, a text that is not JSON, and sendWish true. The
		// count of 1 below means only one of them answers stopMicBack.
		for (String stop : new String[]{"{\"sendWish\":false}", "bad", "{\"sendWish\":true}"}) {
			call("startMic", "{}");
			assertEquals("1", last("startMicBack"));
			waitFor(() -> SoundRecord.getInstance().getSoundBuffer().length > 0);
			call("stopMic", stop);
			// Each round waits for the app's threads to end, so recordings never overlap.
			waitFor(() -> !appThreads());
		}
		assertEquals(1, answers("stopMicBack").size());
		assertTrue(last("stopMicBack").matches("\u00e9+"));

		// Robolectric grants the app every permission of its manifest; without it there, it is not granted.
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).requestedPermissions = new String[0];
		// Once RECORD_AUDIO is no longer declared, startMic answers an empty string and requests
		// the permission with code 0x10.
		call("startMic", "{}");
		assertEquals("", last("startMicBack"));
		assertEquals(0x10, shadowOf(act).getLastRequestedPermission().requestCode);
	}

	@Test
	public void deniedMicAsksOnceMoreWhenRationaleShows() throws Exception {
		start();
		String[] p = {RECORD_AUDIO};
		int[] no = {PackageManager.PERMISSION_DENIED};
		shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
		// A denial on 0x10 while the rationale shows makes the app ask again under 0x11 for the
		// same permission.
		act.onRequestPermissionsResult(0x10, p, no);
		ShadowActivity.PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
		assertEquals(0x11, r.requestCode);
		assertEquals(Arrays.asList(p), Arrays.asList(r.requestedPermissions));
		// None of these three replies may ask again: a denial on 0x11, a grant on 0x10, and a
		// denial on 0x10 with no rationale. r must stay the last request.
		act.onRequestPermissionsResult(0x11, p, no);
		act.onRequestPermissionsResult(0x10, p, new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
		act.onRequestPermissionsResult(0x10, p, no);
		assertSame(r, shadowOf(act).getLastRequestedPermission());
	}

	@Test
	public void withoutNetworkOpensSettingsAndResumeMakesPlayer() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, start opens wireless settings and makes no player.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
		assertNull(Global.nativeAndroid);
		shadowOf(cm).setActiveNetworkInfo(net);
		// Once the network is restored, pause then resume makes the player, with its root layout
		// as content view and loading shown.
		ctrl.pause().resume();
		assertNotNull(Global.nativeAndroid);
		assertSame(Global.rootLayout, shadowOf(act).getContentView());
		assertNotNull(loading());
	}

	@Test
	public void engineStateHidesLoadingLaterAndErrorRebuildsPlayer() throws Exception {
		start();
		waitFor(() -> loading() == null);
		call("showLoading", "{}");
		long t = System.currentTimeMillis();
		// A running state does not hide loading at once; the hide comes at least 1700 ms after the
		// call.
		call("@onState", "{\"state\":\"running\"}");
		assertNotNull(loading());
		waitFor(() -> loading() == null);
		assertTrue(System.currentTimeMillis() - t >= 1700);
		// An error exits the old player and builds a new one with the same interfaces, its layout
		// as content view, and loading shown again.
		call("@onError", "{\"error\":\"x\"}");
		assertTrue(egret.hasExited());
		EgretNativeAndroid now = Global.nativeAndroid;
		assertNotSame(egret, now);
		assertFalse(now.hasExited());
		assertTrue(now.getInterfaceNames().contains("getSysInfo"));
		assertSame(now.getRootFrameLayout(), shadowOf(act).getContentView());
		assertNotNull(loading());
	}

	@Test
	public void backKeyAsksChannelThenShowsExitDialog() throws Exception {
		start();
		// Waits for the adapter's init and clears the call log, so only calls made by the back key
		// remain.
		waitFor(() -> ((EvdelixSDKAdapter1) adapter()).hasInit);
		UnionSdkInner.getCalls().clear();
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(UnionSdkInner.getCalls().contains("exit"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("确定要退出游戏吗？", shadowOf(d).getMessage().toString());
		assertEquals("退出游戏", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button only closes the dialog: the activity is not finishing and the game
		// never receives onExitGame.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertFalse(act.isFinishing());
		assertNull(last("onExitGame"));
		// the plainer adapter asks the same way
		new EvdelixSDKAdapter().exit();
		// A new dialog object shows this exit call builds its own dialog.
		AlertDialog e = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(d, e);
		assertEquals("确定要退出游戏吗？", shadowOf(e).getMessage().toString());
	}

	@Test
	public void activityCallsReachPlugin() throws Exception {
		start();
		waitFor(() -> ((EvdelixSDKAdapter1) adapter()).hasInit);
		UnionSdkInner.getCalls().clear();
		// A second start after the clear makes the log begin with the new activity's onCreate.
		start();
		ctrl.pause().stop().restart().resume();
		act.onActivityResult(5, -1, null);
		act.onRequestPermissionsResult(7, new String[]{RECORD_AUDIO}, new int[]{0});
		ctrl.newIntent(new Intent("x")).windowFocusChanged(false).pause().stop().destroy();
		List<String> on = new ArrayList<>();
		for (String s : new ArrayList<>(UnionSdkInner.getCalls())) {
			if (s.startsWith("on")) on.add(s);
		}
		// Order matters. Activity and permission results are forwarded with their codes, and
		// newIntent and the focus change add no "on" entry.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onActivityResult 5 -1", "onRequestPermissionsResult 7", "onPause", "onStop", "onDestroy"), on);
	}

	/** MainActivity reading sdk_cls as NoSdk.cls. */
	public static class NoSdk extends MainActivity {
		/**
		 * Static, so a test sets it before the activity is built; it is read only through
		 * getResources below.
		 */
		static String cls;
		private Resources res;

		@Override
		public Resources getResources() {
			// The wrapper is made once per activity and reused. Only sdk_cls is replaced, and
			// every other id goes to the real resources.
			if (res == null) {
				Resources r = super.getResources();
				res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.sdk_cls ? cls : super.getString(id);
					}
				};
			}
			return res;
		}
	}

	@Test
	public void unusableSdkClassFallsBackToDefault() throws Exception {
		LocalServer s = new LocalServer().on("/q", 200, "ok");
		try {
			// An empty class name and a class that does not exist must both end in
			// DefaultSDKAdapter. The calls after the loop use the last activity started.
			for (String cls : new String[]{"", "com.lz.sdk.NoSuchAdapter"}) {
				NoSdk.cls = cls;
				start(NoSdk.class);
				assertEquals(DefaultSDKAdapter.class, adapter().getClass());
			}
			call("showLoading", "{}");
			assertNotNull(loading());
			call("hideLoading", "{}");
			assertNull(loading());
			call("getSysInfo", "{}");
			assertEquals(ID, new JSONObject(last("getSysInfoSuccess")).getString("uid"));
			call("httpRequest", req(s.url("/q"), "GET", "1"));
			waitFor(() -> last("httpRequestComplete") != null);
			// The whole JSON text is compared, so the default adapter must write rid before
			// result, with no other fields.
			assertEquals("{\"rid\":\"1\",\"result\":\"ok\"}", last("httpRequestComplete"));
		} finally {
			s.stop();
		}
	}
}
