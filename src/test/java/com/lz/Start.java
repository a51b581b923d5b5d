package com.lz;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;

/**
 * Starts the app under Robolectric and speaks for the H5 game: each input line `<name> <json>`
 * goes to the interface registered under name; the engine stand-in prints the app's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		// A device has a random 64-bit ANDROID_ID (Robolectric has none); its Settings.System reads
		// android_id from Secure, Robolectric's does not, so both get it.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// %016x gives 16 hex digits, leading zeros included.
		String androidId = String.format("%016x", new SecureRandom().nextLong());
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, androidId);
		Settings.System.putString(cr, Settings.Secure.ANDROID_ID, androidId);
		// A silent microphone that delivers in real time (16 kHz, 16 bit, mono: 32 bytes a ms).
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				try {
					// At 32 bytes a ms, a 3200-byte read takes 100 ms.
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return size;
			}
		});
		Robolectric.buildActivity(MainActivity.class).setup();
		run(300);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			int sp = line.indexOf(' ');
			String name = sp < 0 ? line : line.substring(0, sp);
			// A line with no space sends the name with empty JSON.
			String json = sp < 0 ? "" : line.substring(sp + 1).trim();
			System.out.println("> " + name + " " + json);
			// callNative answers false when no interface is registered under name.
			if (!Global.nativeAndroid.callNative(name, json)) {
				System.out.println("no interface " + name);
			}
			run(500);
		}
		// lets the worker threads (auto hide, http) finish
		run(2000);
	}

	private static void run(long waitMs) throws InterruptedException {
		// The first idle runs main-thread tasks that are already posted; the sleep gives worker
		// threads time; the second idle runs what they posted.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(waitMs);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
