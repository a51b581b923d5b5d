package com.lz;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Records microphone PCM (16 kHz, mono, 16 bit) on a thread of its own; one shared recorder.
 */
public class SoundRecord {
	public static final String TAG = "SoundRecord";
	/**
	 * One second of audio is 16000 samples × 2 bytes = 32000 bytes in soundBuffer.
	 */
	private static final int SAMPLE_RATE = 16000;
	private static SoundRecord instance;

	private final ByteArrayOutputStream soundBuffer = new ByteArrayOutputStream();
	// The recorder in use; a recording thread ends once it is no longer the current one.
	private volatile AudioRecord current;
	private volatile SDKAdapter stopCallBack;

	public static SoundRecord getInstance() {
		if (instance == null) {
			instance = new SoundRecord();
		}
		return instance;
	}

	/**
	 * Returns whether recording started; without the RECORD_AUDIO permission it asks for it
	 * through MainActivity.micInit and returns false.
	 */
	public boolean startRecord() {
		MainActivity activity = Global.main;
		// The same check as MainActivity.micInit, so both agree on whether to ask.
		if (activity.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "没有录音权限");
			activity.micInit();
			return false;
		}
		// A negative error code here makes the AudioRecord constructor throw, so startRecord
		// returns false.
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord audioRecord;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// Throws when the recorder did not initialise; the caught exception turns into a false
			// result.
			audioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		synchronized (soundBuffer) {
			soundBuffer.reset();
		}
		stopCallBack = null;
		// Pointing current at the new recorder ends any earlier recording thread. With
		// stopCallBack cleared just before, that thread's finish() calls nobody.
		current = audioRecord;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[bufferSize];
				// Reference check on the volatile field: either stopRecord's null or a newer start
				// ends the loop.
				while (current == audioRecord) {
					// Blocks until data arrives. Negative error codes are skipped without writing.
					int n = audioRecord.read(buf, 0, buf.length);
					if (n > 0) {
						synchronized (soundBuffer) {
							soundBuffer.write(buf, 0, n);
						}
					}
				}
				// Only this thread stops and releases the recorder, after it has left the loop, so
				// read never runs on a released recorder.
				try {
					audioRecord.stop();
					audioRecord.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e(TAG, "录音结束");
				// Runs on the recording thread, so stopMicCallBack arrives off the UI thread.
				finish();
			}
		}).start();
		return true;
	}

	/**
	 * Stops recording; cb, when not null, gets stopMicCallBack once the buffer is complete.
	 */
	public void stopRecord(SDKAdapter cb) {
		// Set before current is cleared, so the ending thread's finish() sees the callback.
		stopCallBack = cb;
		if (current != null) {
			// The recording thread ends its loop and calls finish().
			current = null;
		} else {
			// Nothing is recording, so the callback fires at once on the caller's thread.
			finish();
		}
	}

	private void finish() {
		SDKAdapter cb = stopCallBack;
		stopCallBack = null;
		if (cb != null) {
			cb.stopMicCallBack();
		}
	}

	/**
	 * A copy of the bytes so far; it can be taken while recording goes on.
	 */
	public byte[] getSoundBuffer() {
		synchronized (soundBuffer) {
			return soundBuffer.toByteArray();
		}
	}
}
