/*
 * Sends analytics events to one partner, chosen by the ANALYSIS_SDK_TYPE tag value "gdt", "uc" or
 * "baidu". The use checks are exclusive string comparisons, so at most one partner branch runs per
 * call. init must run first, because until then mAnalysisType is null and every use check returns
 * false. Partners are created lazily by reflection and cached. Calls do not reach every partner:
 * active skips Baidu, onPause reaches only GDT, createRole and onExit reach only UC, permission
 * results reach only Baidu, and login reaches none.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_common_classes.protocol.IHostAnalysisProtocol;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.XmlUtils;

public class HostAnalysisProxyImpl implements IHostAnalysisProtocol {

    private static final String ANALYSIS_SDK_TYPE = "ANALYSIS_SDK_TYPE";

    private static final String GDT = "gdt";

    private static final String UC = "uc";

    private static final String BAIDU = "baidu";

    /**
     * Only creation is synchronized. The instance fields are read and written without locking.
     */
    private static HostAnalysisProxyImpl mInstance;

    private String mAnalysisType;

    private IHostAnalysisPartners mGdtPartners;
    private IHostAnalysisPartners mBaiduPartners;
    private IHostAnalysisPartners mUcPartners;

    public static synchronized HostAnalysisProxyImpl newInstance() {
        if (mInstance == null) {
            mInstance = new HostAnalysisProxyImpl();
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        // Each init call re-reads the tag and replaces the selected type.
        mAnalysisType = XmlUtils.getXmlTagWithKey(context, ANALYSIS_SDK_TYPE);
        try {
            // Any exception, including a NullPointerException from a partner that could not be
            // created, is printed and swallowed, so the Umeng init below still runs.
            if (useGdtSdk()) {
                //获取广点通实例—进行初始化
                getGdtPartners().init(context);
            }

            if(useBaiduSdk()){
                getBaiduPartners().init(context);
            }

            if(useUcSdk()){
                getUcPartners().init(context);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        UmengProxyImpl.newInstance().init(context);

    }

    @Override
    public void active(Context context, boolean... isSdkInit) {
        try {
            if (useGdtSdk()) {
                getGdtPartners().active(context, isSdkInit);
            }

            if(useUcSdk()){
                getUcPartners().active(context, isSdkInit);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void register(String... uid) {
        try{
            if (useGdtSdk()) {
                getGdtPartners().register(uid);
            }

            if(useBaiduSdk()){
                getBaiduPartners().register(uid);
            }

            if(useUcSdk()){
                getUcPartners().register(uid);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void login(String... uid) {

    }

    @Override
    public void onPause(Activity activity) {
        try{
            if (useGdtSdk()) {
                getGdtPartners().onPause(activity);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        try{
            if (useGdtSdk()) {
                getGdtPartners().onResume(activity);
            }

            if(useBaiduSdk()){
                getBaiduPartners().onResume(activity);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void payComplete(PayInfo payInfo,UnionUserInfo unionUserInfo) {
        try {
            if (useGdtSdk()) {

                getGdtPartners().payComplete(payInfo,unionUserInfo);
            }

            if(useBaiduSdk()){
                getBaiduPartners().payComplete(payInfo,unionUserInfo);
            }

            if(useUcSdk()){
                getUcPartners().payComplete(payInfo,unionUserInfo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * createRole, upgrade, onExit and onRequestPermissionsResult have no try block, so an
     * exception from the partner, or a null partner, reaches the caller.
     */
    @Override
    public void createRole() {
        if(useUcSdk()){
            getUcPartners().createRole();
        }
    }

    @Override
    public void upgrade(int level) {
        // UC receives the level before GDT. Because the types are exclusive, only one of the two
        // is called.
        if(useUcSdk()){
            getUcPartners().upgrade(level);
        }
        if (useGdtSdk()){
            getGdtPartners().upgrade(level);
        }
    }

    @Override
    public void onExit() {
        if(useUcSdk()){
            getUcPartners().onExit();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if(useBaiduSdk()){
            getBaiduPartners().onRequestPermissionsResult(activity, requestCode,permissions,grantResults);
        }
    }

    /**
     * 使用广点通
     */
    public boolean useGdtSdk() {
        return GDT.equals(mAnalysisType);
    }

    /**
     * 是否使用UC
     */
    public boolean useUcSdk(){return UC.equals(mAnalysisType);}

    /**
     * 是否使用Baidu
     */
    public boolean useBaiduSdk(){return BAIDU.equals(mAnalysisType);}

    /**
     * 枚举统计类型
     */
    public enum AnalysisType {
        GDT,
        BAIDU,
        UC
    }

    /**
     * 根据类型，实例化不同的对象
     * 使用反射得到不同的统计对象
     */
    public static IHostAnalysisPartners productPartners(AnalysisType type) {
        IHostAnalysisPartners instance = null;
        if (type == AnalysisType.GDT) {
            Object gdtInstance = null;
            try {
                gdtInstance = Class.forName("com.evdelix.plugin_core.common.analysis.GdtHostPartners")
                        .getConstructor()
                        .newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            instance = (IHostAnalysisPartners) gdtInstance;
        }else if (type == AnalysisType.UC) {
            Object ucInstance = null;
            try {
                ucInstance = Class.forName("com.evdelix.plugin_core.common.analysis.UcHostPartners")
                        .getConstructor()
                        .newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            instance = (IHostAnalysisPartners) ucInstance;
        }else if (type == AnalysisType.BAIDU) {
            Object baiduInstance = null;
            try {
                baiduInstance = Class.forName("com.evdelix.plugin_core.common.analysis.BaiduHostPartners")
                        .getConstructor()
                        .newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            instance = (IHostAnalysisPartners) baiduInstance;
        }
        return instance;
    }

    /**
     * 获取广点通实例
     */
    public IHostAnalysisPartners getGdtPartners() {
        // A null result is not cached, so every later call tries reflection again.
        if (mGdtPartners == null) {
            mGdtPartners = productPartners(AnalysisType.GDT);
        }
        return mGdtPartners;
    }

    /**
     * 获取Baidu实例
     */
    private IHostAnalysisPartners getBaiduPartners() {
        if (mBaiduPartners == null) {
            mBaiduPartners = productPartners(AnalysisType.BAIDU);
        }
        return mBaiduPartners;
    }

    /**
     * 获取UC实例
     */
    private  IHostAnalysisPartners getUcPartners() {
        if (mUcPartners == null) {
            mUcPartners = productPartners(AnalysisType.UC);
        }
        return mUcPartners;
    }

}
