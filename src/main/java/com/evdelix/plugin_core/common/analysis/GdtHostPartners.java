/*
 * Reports app start, registration and purchase events to GDTAction, using keys and switches read
 * by init through XmlUtils. When the percent-event switch is on, the SDK is initialized in init
 * only if upgrade(PROTOCOL_FLAG) has already set toInitGdtSdk. Otherwise init initializes it
 * directly. When the special switch is on, register stores the uid in a same-day preference list.
 * A later purchase whose account matches a stored entry logs ADD_TO_CART once and removes that
 * entry. upgrade also accepts the protocol constants as level values and runs the matching action.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.dynamicload.DLProxyActivity;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.g_2;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class GdtHostPartners implements IHostAnalysisPartners {

    private static final String TAG = GdtHostPartners.class.getName();

    /**
     * Preference key for the saved string "account=account=...=date" that register and addToCart
     * share.
     */
    private static final String rigisterDate = "RIGISTER_DATE";//注册时间
    private static final String PAY_REPORT_FLAG = "pay_report_flag";

    /** UserActionSetID */
    private static final String USER_ACTION_SET_ID = "USER_ACTION_SET_ID";
    /** APP密钥 */
    private static final String APP_SECRET_KEY = "APP_SECRET_KEY";
    /** 是否开启带有交易比例的支付上报 */
    private static final String GDT_PERCENT_EVENT_SWITCH = "GDT_PERCENT_EVENT_SWITCH";
    /** 购物车上报是否开启 */
    private static final String GDT_SPECIAL_SWITCH = "GDT_SPECIAL_SWITCH";

    /** 购物车上报是否开启 */
    private boolean gdtSpecialSwitch = false;
    /** 是否开启多段交易的上报 */
    private boolean gdtMultipleCallback = false;
    /** 是否初始话广点通*/
    private boolean toInitGdtSdk = false;
    /** 广点通sdk的各种状态*/
    private static final int PROTOCOL_FLAG = -17040448;
    /**
     * Each of these values is matched against the level passed to upgrade and selects one branch
     * there. A level that matches none of them does nothing.
     */
    private static final int PROTOCOL_CALL_GAME_ACTIVITY_ONPAUSE = -17040450;
    private static final int PROTOCOL_CALL_GAME_ACTIVITY_ONRESUME = -17040449;
    private static final int PROTOCOL_CALL_SDK_ACTIVITY_ONPAUSE = -17040452;
    private static final int PROTOCOL_CALL_SDK_ACTIVITY_ONRESUME = -17040451;
    private static final int PROTOCOL_CALL_ONFORKGROUND = -17040454;
    private static final int PROTOCOL_CALL_ONBACKGROUND = -17040453;
    private static final int PROTOCOL_SET_START_ACTIVITY_ACOUNT = -17040455;
    private static final int PROTOCOL_SET_STOP_ACTIVITY_ACOUNT = -17040456;


    /**
     * Set by init and used for preference reads and writes. saveRegisterAccount skips writing
     * while it is null.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        //初始化广点通
        mContext = context;
        String appSecretKey = XmlUtils.getXmlTagWithKey(context, APP_SECRET_KEY);
        String appUserActionId = XmlUtils.getXmlTagWithKey(context, USER_ACTION_SET_ID);
        gdtSpecialSwitch = XmlUtils.getBooleanMetaData(context,GDT_SPECIAL_SWITCH);
        gdtMultipleCallback = XmlUtils.getBooleanMetaData(context,GDT_PERCENT_EVENT_SWITCH);

        // upgrade(PROTOCOL_FLAG) only sets toInitGdtSdk and never initializes the SDK itself. In
        // this mode, init must therefore run after that upgrade call for initialization to happen.
        if (gdtMultipleCallback) {
            //如果广点通的多次回调，则需要在受到升级的时候才进行初始化
            LogUtil.d(TAG + " gdt multiple callback init");
            if (toInitGdtSdk) {
                hostInitGdtSdk(context, appUserActionId, appSecretKey);
            }
        } else {
            //如果不是多次回调， 则直接在初始化的地方进行初始化
            hostInitGdtSdk(context, appUserActionId, appSecretKey);
        }
    }

    private void hostInitGdtSdk(Context context, String appUserActionId, String appSecretKey) {
        //广点通初始化
        GDTAction.init(context, appUserActionId, appSecretKey);
        LogUtil.d(TAG + " gdt Proxy init  购物车上报 = " + gdtSpecialSwitch + " gdtMultipleCallback:" + gdtMultipleCallback);
        LogUtil.d(TAG + " gdt Proxy init");
    }

    @Override
    public void active(Context context,boolean... isSdkInit) {
        //广点通激活
        GDTAction.logAction("START_APP");
        LogUtil.d(TAG + " host active");
    }

    @Override
    public void register(String... uid) {
        //广点通上报
        LogUtil.d(TAG + " gdt Proxy register");
        GDTAction.logAction("REGISTER");
        // With no uid argument, only the REGISTER event is logged. Otherwise only the first uid is
        // stored. The set read here holds only today's entries, because a list from an earlier day
        // is wiped, so saving rewrites the string with today's date.
        if (gdtSpecialSwitch && uid.length > 0) {
            Set<String> registerSet = getLastRegisterAccounts(mContext);
            registerSet.add(uid[0]);
            saveRegisterAccount(mContext, registerSet);
        }
    }

    @Override
    public void login(String... uid) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }


    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo unionUserInfo) {
        //广点通上报
        if (payInfo != null) {
            try {
                JSONObject actionParam = new JSONObject();
                actionParam.put("value",payInfo.getTotal_charge());
                actionParam.put("name",payInfo.getProduct_name());

                // outer_action_id is attached only when user info is present and the special
                // switch is off. With the switch on, purchases go through the cart check instead.
                if (unionUserInfo!=null && !gdtSpecialSwitch) {
                    /**小号上报归因*/
                    actionParam.put("outer_action_id",unionUserInfo.getUnion_user_id());
                    LogUtil.d("gdt pay 去重");
                }
                GDTAction.logAction("PURCHASE",actionParam);
                LogUtil.d("gdt proxy payComplete");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gdtSpecialSwitch) {
                addToCart(unionUserInfo);
            }
        }
    }

    @Override
    public void createRole() {
        //广点通不需要上报
    }

    @Override
    public void upgrade(int level) {
        // Every branch except PROTOCOL_FLAG does nothing while g_2.mInstance is null, so these
        // calls have no effect before that instance exists.
        switch (level) {

            case PROTOCOL_FLAG:
                //初始化广点通sdk
                toInitGdtSdk = true;
                break;

            case PROTOCOL_SET_STOP_ACTIVITY_ACOUNT:
                if (g_2.mInstance!=null) {
                    g_2.mInstance.setB(1);
                }
                break;

            case PROTOCOL_SET_START_ACTIVITY_ACOUNT:
                if (g_2.mInstance!=null){
                    g_2.mInstance.setA(1);
                }
                break;

            case PROTOCOL_CALL_ONFORKGROUND:
                if (g_2.mInstance!=null){
                    g_2.mInstance.foreground();
                }
                break;

            case PROTOCOL_CALL_ONBACKGROUND:
                if (g_2.mInstance!=null){
                    g_2.mInstance.background();
                }

                break;
            case PROTOCOL_CALL_SDK_ACTIVITY_ONPAUSE:
                if (g_2.mInstance!=null){
                    // Passes a newly created DLProxyActivity, not the activity currently on
                    // screen. The game-activity branches below pass the context from EvdelixSdkApi
                    // instead.
                    g_2.mInstance.onResumeAndPause(new DLProxyActivity(),"PAUSE");
                }
                break;

            case PROTOCOL_CALL_SDK_ACTIVITY_ONRESUME:
                if (g_2.mInstance!=null){
                    g_2.mInstance.onResumeAndPause(new DLProxyActivity(),"RESUME");
                }
                break;

            case PROTOCOL_CALL_GAME_ACTIVITY_ONPAUSE:
                if (g_2.mInstance!=null){
                    // Assumes EvdelixSdkApi.getContext() is an Activity; otherwise the cast throws
                    // ClassCastException.
                    g_2.mInstance.onResumeAndPause((Activity) EvdelixSdkApi.getContext(),"PAUSE");
                }
                break;

            case PROTOCOL_CALL_GAME_ACTIVITY_ONRESUME:
                if (g_2.mInstance!=null){
                    g_2.mInstance.onResumeAndPause((Activity) EvdelixSdkApi.getContext(),"RESUME");
                }
                break;
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    private void addToCart(UnionUserInfo unionUserInfo) {
        //购物车逻辑，当天保存的账号再次充值时上报
        Set<String> registerSet = getLastRegisterAccounts(mContext);
        // An empty list only logs. This also happens when the stored list was wiped because it was
        // from an earlier day.
        if (registerSet.size() == 0) {
            LogUtil.d("gdt上报购物数量 = " + registerSet.size());
        } else {
            String union_user_account = unionUserInfo.getUnion_user_account();
            // Example: with stored accounts {u1, u2}, a purchase by u1 logs ADD_TO_CART and saves
            // "u2=<today>". A second purchase by u1 finds no match and logs nothing.
            if (registerSet.contains(union_user_account)) {
                GDTAction.logAction("ADD_TO_CART");
                LogUtil.d("gdt上报购物车");
                registerSet.remove(union_user_account);
                saveRegisterAccount(mContext, registerSet);
            }
        }
    }

    private void saveRegisterAccount(Context context, Set<String> registerSet) {
        if (null != context) {
            // An empty set is stored as an empty string rather than the date alone, so the next
            // read treats it as nothing stored.
            if (registerSet.size() == 0) {

                PreferenceUtil.putString(context, rigisterDate, "");
            } else {
                StringBuilder currentLoginSb = new StringBuilder();
                for (String name : registerSet) {
                    // Accounts are joined in HashSet iteration order, each followed by '='. The
                    // date goes last, as getLastRegisterAccounts expects.
                    currentLoginSb.append(name + "=");
                }
                currentLoginSb.append(nowDay());
                LogUtil.d("gdt上报购物车本次保存 = " + currentLoginSb.toString());
                PreferenceUtil.putString(context, rigisterDate, currentLoginSb.toString());
            }
        }
    }

    private Set<String> getLastRegisterAccounts(Context context) {
        String oldRegisterStr = PreferenceUtil.getString(context, rigisterDate);
        Set<String> oldRegisterSet = new HashSet<String>();
        if (!TextUtils.isEmpty(oldRegisterStr)) {
            String newStr;
            if (!TextUtils.isEmpty(oldRegisterStr)) {
                // Takes the text after the last '='. For "a=b=<day>" this is "<day>". If the
                // string has no '=', lastIndexOf gives -1, so the whole string is taken.
                newStr = oldRegisterStr.substring(oldRegisterStr.lastIndexOf("=") + 1);
            } else {
                newStr = "";
            }
            LogUtil.d("gdt注册旧串 = " + oldRegisterStr + "上次保存的时间 = " + newStr);

            // A date other than today clears the stored value. A matching date keeps every split
            // piece except the last one, which is the date.
            if (!TextUtils.isEmpty(oldRegisterStr) && nowDay().equals(newStr)) {
                //最后一段是保存日期，其余是账号
                String[] registerStrArr = oldRegisterStr.split("=");
                for (int i = 0; i < registerStrArr.length - 1; i++) {
                    oldRegisterSet.add(registerStrArr[i]);
                }
            } else {
                PreferenceUtil.putString(context, rigisterDate, "");
            }

        }
        return oldRegisterSet;
    }
    private String nowDay() {
        // The day is computed in GMT+8 and formatted as year-month-day, so the saved list expires
        // at midnight in that zone.
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d");
    }

}
