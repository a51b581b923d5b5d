/*
 * Holds the host SDK version as a public, mutable static string.
 */
package com.evdelix.plugin_core.common;

public class DLHostSdkInfo {

    public static String HOST_SDK_VERSION = "8";

}
