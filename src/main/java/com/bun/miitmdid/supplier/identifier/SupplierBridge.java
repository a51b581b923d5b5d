/*
 * Holds only static state on the Java side: a context, an instance slot, a flag, three observer
 * slots, a lock, a handler thread with its handler and four cached strings, none assigned by Java
 * code here.
 */
package com.bun.miitmdid.supplier.identifier;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

// All behaviour is implemented in native code.
public class SupplierBridge {
    private static Context context;
    private static boolean initialized = false;
    private static SupplierBridge instance = null;
    private static ServiceHelper serviceHelper = null;
    private static SupplierObserver observer1 = null;
    private static SupplierObserver observer2 = null;
    private static SupplierObserver observer3 = null;
    /**
     * Unlike the other reference fields, which start null, this one is created at class load.
     */
    private static Object lock = new Object();
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;
    private static String cachedId1 = null;
    private static String cachedId2 = null;
    private static String cachedId3 = null;
    private static String cachedId4 = null;

    /**
     * Private, so Java code elsewhere gets an instance only from a native method that returns one,
     * such as a(Context).
     */
    private SupplierBridge() {}

    public static native SupplierBridge a(Context context);

    public static native String a(String name, String defaultValue);

    private static native void a(Context context, int code, String message);

    private native void b(int code, String message);

    static native String access$2500(String value);

    public static native void c();

    static native ServiceHelper access$2600();

    static native Object access$2700();

    private static native void f();

    /**
     * Several methods share the names a and b, so the argument types alone pick the overload.
     */
    public native String a(String packageName);

    public native void a(int code, String message);

    public native boolean a();

    public native String b();

    public native String b(String supplierPackageName);
}
