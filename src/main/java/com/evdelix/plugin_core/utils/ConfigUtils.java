/*
 * Loads the SDK configuration JSON bundled in the app's assets and decides from its SDK_SWITCH key
 * which SDK variant is selected. getConfigJson reads the asset line by line, joins the lines and
 * parses them into a JSONObject; any failure is logged and yields null. The two isSdkSwitchXiyou
 * overloads apply the same test. One works on a freshly loaded config; the other works on an
 * object the caller already holds.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;


public class ConfigUtils {
    private static final String CONFIG_FILE_NAME = "sdk_config.json";
    /**
     * Relative to the assets root this resolves to "evdelix_chameleon/sdk_config.json" wherever
     * File.separator is "/".
     */
    private static final String EVDELIX_JSON_CONFIG_PATH = "evdelix_chameleon" + File.separator + CONFIG_FILE_NAME;

    public static JSONObject getConfigJson(Context context) {
        JSONObject jsonObject = null;
        try {
            final InputStream inputStream = context.getAssets().open(EVDELIX_JSON_CONFIG_PATH);
            Log.d("", "JSON_CONFIG_PATH: " + EVDELIX_JSON_CONFIG_PATH);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Newlines are dropped when joining; JSON allows raw line breaks only as
                // whitespace between tokens, so parsing is unaffected.
                stringBuilder.append(line);
            }
            bufferedReader.close();
            Log.d("", "json from StringBuilder, json string: " + stringBuilder.toString());
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            Log.e("", "getConfigJson, JSONException. error=" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("", "getConfigJson, IOException. error=" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("", "getConfigJson, Exception. error=" + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static boolean isSdkSwitchXiyou(Context context) {
        JSONObject jsonObject = getConfigJson(context);
        // A missing SDK_SWITCH key counts as "evdelix"; the match is case-insensitive, so "XiYou"
        // also selects xiyou.
        String stSDKSwitch = jsonObject.optString("SDK_SWITCH", "evdelix");
        return stSDKSwitch.equalsIgnoreCase("xiyou");
    }

    /**
     * Same rule as the Context overload, but skips re-reading the asset, for callers that already
     * hold the parsed config.
     */
    public static boolean isSdkSwitchXiyou(JSONObject jsonObject) {
        String stSDKSwitch = jsonObject.optString("SDK_SWITCH", "evdelix");
        return stSDKSwitch.equalsIgnoreCase("xiyou");
    }
}
