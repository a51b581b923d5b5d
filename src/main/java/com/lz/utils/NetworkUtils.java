package com.lz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lz.Global;

/**
 * Network state of the device as the activity sees it.
 */
public class NetworkUtils {

	/**
	 * Needs Global.main to be set. A connected network does not prove that a server can be
	 * reached.
	 */
	public static boolean hasNetwork() {
		ConnectivityManager manager = (ConnectivityManager) Global.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens the system's network settings; MainActivity retries in onResume when the user comes
	 * back.
	 */
	public static void setNetwork() {
		try {
			// Caught because a device may have no activity for this action.
			Global.main.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
