/*
 * Collects a one-time snapshot of device properties when constructed and renders them as a JSON
 * object string through toString. The constructor fills every field from Build constants, the
 * secure settings store, the network helper, the shared DeviceInfo singleton and a root probe that
 * runs ls in a shell. Later changes on the device are not reflected. Most keys in the JSON are
 * fixed empty strings; only the fields gathered here carry values.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfoUtil {

    private final Context context;

    private int isRoot;
    private String deviceName;
    private String cupType;
    private String model;
    private String brand;
    private String osVer;
    private String androidId;
    private String netType;
    private String packageName;
    private String sdkVer;

    /**
     * Runs the root probe synchronously, so up to two ls processes are started and read before the
     * constructor returns.
     */
    public DeviceInfoUtil(Context context) {
        this.context = context;
        isRoot = isRoot();
        deviceName = getDeviceName();
        cupType = Build.CPU_ABI;
        model = Build.MODEL;
        // A null manufacturer becomes an empty string, so the brand value in the JSON is never the
        // text null.
        brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        osVer = String.valueOf(Build.VERSION.SDK_INT);
        androidId = getAndroidId(context);
        netType = NetworkUtils.getCurrentNetworkType(context);
        packageName = context.getPackageName();
        sdkVer = DeviceInfo.getInstance().getSdkVer();
    }

    //获取 Android ID
    public String getAndroidId(Context context) {
        // Returns an empty string instead of null, so callers and the JSON output need no null
        // check.
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (android_id == null) {
            android_id = "";
        }
        return android_id;
    }

    /**
     * Returns 1 when either su path exists and its ls listing shows an owner execute or setuid
     * flag, otherwise 0. Both paths are checked even when the first already matched.
     */
    private int isRoot() {
        int root = 0;
        // 检查两个常见路径下是否存在su文件，并确保其具有可执行权限
        // 如果存在su文件并且可执行，则设备被认为是已root的
        if (new File("/system/bin/su").exists() && isCanExecute("/system/bin/su")) {
            root = 1;
        }
        if (new File("/system/xbin/su").exists() && isCanExecute("/system/xbin/su")) {
            root = 1;
        }

        return root;
    }

    private static boolean isCanExecute(String filePath) {
        Process process = null;
        try {
            // 尝试执行命令以检测权限
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            // 如果命令行输出中包含可执行权限标识，则认为可执行
            if (str != null && str.length() >= 4) {
                // In ls -l output such as -rwsr-xr-x, index 0 is the file type and indexes 1 to 3
                // are the owner's rwx bits. Index 3 is therefore the owner execute slot, where s
                // means setuid plus execute.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 确保销毁进程以释放资源
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    //获取设备的类型名字
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For manufacturer Google and model Pixel 5 this gives Google Pixel 5. For manufacturer
        // samsung and model samsung SM-X only the model is used, giving Samsung SM-X, so the brand
        // is not repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    //首字母大写
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public String toString() {
        // is_root is the only bare number; every other value is quoted, including os_ver, which
        // holds the API level such as 33.
        return "{\"android_imei\":\"\",\"imsi\":\"\",\"is_root\":" + isRoot + ",\"mac\":\"\",\"ios_idfa\":\"\",\"device_name\":\"" + deviceName + "\",\"screen_height\":\"\",\"cpu_type\":\""+cupType+"\",\"model\":\"" + model+"\",\"brand\":\"" + brand +"\",\"user_agent\":\"\",\"oaid\":\"\",\"virtual_code\":\"\",\"screen_width\":\"\",\"os_ver\":\"" + osVer + "\",\"device_id\":\"\",\"battery_level\":\"\",\"net_type\":\"" + netType + "\",\"android_adv_id\":\"\",\"orientation_sensor\":\"\",\"screen_brightness\":\"\",\"inner_ip\":\"\",\"wifi_name\":\"\",\"bluetooth\":\"\",\"os_type\":\"android\",\"package_name\":\"" +packageName+ "\",\"android_id\":\"" + androidId + "\",\"sdk_ver\":\"" + sdkVer + "\"}";
    }
}
