/*
 * Forwards user-center events and queries to static methods of a class loaded through a
 * DexClassLoader, using reflection for every call. setDexClassLoader must run first, because each
 * method looks the class up again by name through the stored loader. Each method then finds the
 * target by its exact parameter types and invokes it with a null receiver. Any failure is caught
 * and printed, whether a missing class, a missing method or an exception thrown inside the target.
 * After a failure the void calls do nothing and the three getters return null.
 */
package com.evdelix.plugin_core.user_center;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class UserCenterCallback {
    /**
     * Shared by every method. It is set by setDexClassLoader and read on each call, and neither
     * the Class nor the Method is cached.
     */
    private static DexClassLoader mDexClassLoader;

    public static void setDexClassLoader(DexClassLoader dexClassLoader) {
        mDexClassLoader = dexClassLoader;
    }

    public static void logout(Context context,String msg){
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            // getMethod matches only public methods, by name and exact parameter list, so the
            // target must declare logout(Context, String) as public. Invoking with a null receiver
            // also requires it to be static.
            Method method = unionSdkClass.getMethod("logout",Context.class,String.class);
            method.invoke(null,context,msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void backToLogin(Context context, String message) {
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("backToLogin",Context.class,String.class);
            method.invoke(null,context,message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void resetLoop(int loginPopupShowInterval) {
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            // The parameter is looked up as the primitive int.class, and invoke unboxes the
            // argument, so a target declared with Integer would not be found.
            Method method = unionSdkClass.getMethod("resetLoop",int.class);
            method.invoke(null,loginPopupShowInterval);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void jumpToBrowser(Context context, String url) {
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("jumpToBrowser",Context.class,String.class);
            method.invoke(null,context,url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void invokeRealName(Context context) {
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("invokeRealName",Context.class);
            method.invoke(null,context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void realNameCallback(Context context, int code) {
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("realNameCallback",Context.class,int.class);
            method.invoke(null,context,code);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*统一认证信息*/
    public static String getUnionUserInfo() {
        String userInfo = null;
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("getUnionUserInfo");
            // A non-String return fails the cast with ClassCastException, which is caught too and
            // leaves userInfo null, just as a null return does.
            userInfo = (String)method.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return userInfo;
    }

    public static String getDebugInfo() {
        String debugInfo = null;
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("getDebugInfo");
            debugInfo = (String)method.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return debugInfo;
    }

    public static HashMap getDeviceInfo() {
        HashMap map = null;
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.user_center.UserCenterCallbackInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("getDeviceInfo");
            // A raw HashMap: its keys and values are whatever the target puts in, and null comes
            // back on any failure.
            map = (HashMap) method.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
