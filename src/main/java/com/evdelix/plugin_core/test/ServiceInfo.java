/*
 * Builds the parameter groups for requests (channel, time, device, game and role fields) and signs
 * a parameter map. getSign copies the map into key order through sortMapByKey and joins it as
 * key=value pairs with &. It then appends the app key and hashes the result with md5, which
 * bytesToHex turns into lowercase hex.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;

import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ServiceInfo {

    /**
     * Lowercase hex digits, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Example: {b=2, a=1} becomes "a=1&b=2", then "a=1&b=2" plus the app key, then its MD5 hex.
     * params must be non-empty, because sortMapByKey returns null for an empty map and the loop
     * would then throw.
     */
    public static String getSign(Context context, Map<String,Object> params) {
        Map<String,Object> treeMap = sortMapByKey(params);
        StringBuilder sb = new StringBuilder("");
        for(Map.Entry<String,Object> entry : treeMap.entrySet()){
            sb.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        // Drops the trailing & added after the last pair.
        sb.deleteCharAt(sb.length()-1);
        // logged before the app key is appended so the key stays out of the log
        LogUtil.d("===>original_sign = " + sb);
        sb.append(SdkUtils.getAppKey(context));
        return md5(sb.toString());
    }

    public static HashMap<String,Object> getChannelPlatForm(Context context){
        HashMap<String ,Object> channelMap = new HashMap<>();
        channelMap.put("ad_id", ChannelUtils.getChannal(context));
        channelMap.put("sdk_type", HostSdkSwitchManager.getSdkSwitchInstance(context).getSdkType());
        return channelMap;
    }

    public static HashMap<String,Object> getOthers(){
        HashMap<String ,Object> others = new HashMap<>();
        others.put("client_time_zone", DeviceInfo.getCurrentTimeZone());
        // Seconds since the epoch; integer division drops the milliseconds.
        others.put("client_ts", System.currentTimeMillis()/1000);
        return others;
    }

    public static HashMap<String,Object> getDeviceInfo(){
        return DeviceInfo.getInstance().getExtraData();
    }

    public static HashMap<String,Object> getGameInfo(Context context){
        HashMap<String ,Object> others = new HashMap<>();
        // Falls back to "0" when no app id is configured.
        others.put("game_id", SdkUtils.getAppId(context) == null ? "0" : SdkUtils.getAppId(context));
        others.put("game_name", DeviceInfo.getInstance().getAppName());
        others.put("game_ver", DeviceInfo.getInstance().getVersionName());
        return others;
    }

    /**
     * Returns 32 lowercase hex characters, or null if MD5 or UTF-8 is unavailable.
     */
    public static String md5(String string) {
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(string.getBytes("UTF-8"));
            byte[] digest = md.digest();
            return bytesToHex(digest);
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns the signed byte into 0..255; for example, byte -1 becomes 255 and is
            // written as "ff".
            int v = bytes[j] & 0xFF;
            // The high nibble is written first, so 0x3a becomes "3a".
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns null, not an empty map, for null or empty input; the TreeMap is a new map, so the
     * caller's map is not reordered.
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, Object> sortMap = new TreeMap<String, Object>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Plain String.compareTo order by UTF-16 code units, so uppercase keys sort before lowercase
     * ones ("Z" before "a").
     */
    static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * Fills every role field with a fixed placeholder value; nothing is read from a real role.
     */
    public static HashMap<String, Object> getRole(boolean isPosting) {
        HashMap<String,Object> roleParams = new HashMap<>();
        roleParams.put("role_name","");
        roleParams.put("role_server","");
        roleParams.put("role_server_id","");
        roleParams.put("role_id","");
        roleParams.put("role_type","-1");
        roleParams.put("role_gender","male");
        roleParams.put("association_id","-1");
        roleParams.put("association_name","-1");
        roleParams.put("association_rank","-1");
        roleParams.put("role","-1");
        if(isPosting) {
            roleParams.put("role_online_time","0");
        } else {
            roleParams.put("role_online_time","0");
        }
        return roleParams;
    }


}
