package com.lz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared setup of the app tests: starts MainActivity and speaks for the game through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * The same id is used by every app test.
	 */
	static final String ID = "a1b2c3d4e5f60718";
	ActivityController<? extends MainActivity> ctrl;
	MainActivity act;
	EgretNativeAndroid egret;

	@Before
	public void device() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, ID);
		// Also written to the System table, so both tables hold the same id.
		Settings.System.putString(cr, Settings.Secure.ANDROID_ID, ID);
		// Cleared so that start() takes the engine object set up by the new activity, not one left
		// from an earlier test.
		Global.nativeAndroid = null;
	}

	/** The app's own threads (auto hide, http, recording) end before the next test starts. */
	@After
	public void settle() throws Exception {
		// Waits until no anonymous class of these app classes is on any thread's stack.
		waitFor(() -> !appThreads());
	}

	void start() {
		start(MainActivity.class);
	}

	void start(Class<? extends MainActivity> cls) {
		ctrl = Robolectric.buildActivity(cls).setup();
		act = ctrl.get();
		egret = Global.nativeAndroid;
	}

	void call(String name, String json) {
		assertTrue(name, Global.nativeAndroid.callNative(name, json));
	}

	/** Values of the calls the app made to the game function name, oldest first. */
	List<String> answers(String name) {
		List<String> r = new ArrayList<>();
		for (String[] c : Global.nativeAndroid.getCalls()) {
			if (c[0].equals(name)) r.add(c[1]);
		}
		return r;
	}

	String last(String name) {
		List<String> r = answers(name);
		// null when the app never called that function.
		return r.isEmpty() ? null : r.get(r.size() - 1);
	}

	/** The loading view (drawable bg) on the root layout, or null. */
	static ImageView loading() {
		for (int i = 0; i < Global.rootLayout.getChildCount(); i++) {
			View v = Global.rootLayout.getChildAt(i);
			// Matched by drawable resource, so other ImageViews on the root layout are ignored.
			if (v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.bg) {
				return (ImageView) v;
			}
		}
		return null;
	}

	static SDKAdapter adapter() {
		try {
			Field f = SDK.class.getDeclaredField("adapter");
			f.setAccessible(true);
			return (SDKAdapter) f.get(null);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test rather than returning null.
			throw new AssertionError(e);
		}
	}

	static boolean appThreads() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : st) {
				// "$digits" picks out the anonymous classes of EgretPlayer, SoundRecord and
				// HttpUtils.
				if (e.getClassName().matches("com\\.lz\\.(EgretPlayer|SoundRecord|utils\\.HttpUtils)\\$\\d+")) return true;
			}
		}
		return false;
	}

	/** Runs the main looper until c holds (10 s at most). */
	static void waitFor(BooleanSupplier c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
