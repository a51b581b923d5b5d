/*
 * Hosts the user center web page in a full-window dialog over an Activity, with a loading bar, a
 * back button, a full-screen toggle, and a close that brings the float window back. The UI is
 * built in show(), not onCreate: show() inflates the layout, then finds the views, then wires the
 * listeners. For that reason setUnionUserInfo must be called before show. When the dialog stops,
 * it undoes full screen and runs checkCanPlayTime. That check reads per-user play limits from
 * preferences and may log the user out or raise a TouristTipsDialog.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdelix.core.Url;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import org.json.JSONObject;

public class UserCenterDialog extends AlertDialog implements View.OnClickListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    /**
     * Kept as an Activity, not a Context, because fullScreen and recoverScreen change its
     * requested orientation.
     */
    private final Activity context;
    private String accessToken;
    private String appId;
    private String userAccount;
    private String userId;
    private UnionUserInfo unionUserInfo;
    private UserCenterWebView uc_webview;
    private ProgressBar webview_pb;
    private LinearLayout ll_evdelix_usercenter_root;
    private TextView tv_loading;
    private TextView tv_load_error;
    private ImageView iv_title;
    private TextView tv_back;
    private View root_view;
    /**
     * Stays null unless the three-argument constructor gets a non-empty url. It is passed to
     * getUserCenterDialogUrl and later checked against Url.ADDICTION_URL.
     */
    private String url = null,
            IS_PAY_SHOW_ADDICTION = "is_pay_show_addiction";
    /**
     * USER_CANPLAY_TIME and USER_ANTI_TYPE are suffixes appended to the union user id, so each
     * user has their own pair of preference entries.
     */
    private final String USER_CANPLAY_TIME = "user_canplay_time",
            USER_ANTI_TYPE = "user_anti_type",
            NEED_USERCENTER_FIRST_GUIDANCE_KEY = "usercenter_first_guidance",
            VIEW_SDK_MENU = "view_sdk_menu";
    /**
     * Both stay -1 until the delayed read in initView runs, 300 ms after show.
     */
    private int rootWidth = -1,rootHeight = -1;
    /**
     * True while full screen is on. It keeps the back button from being shown and decides which
     * way the expand button toggles.
     */
    private boolean isExpand = false;
    private TextView tv_expand;
    /**
     * The original size of ll_uc_view_root, captured on the first toggle so that recoverScreen can
     * restore it.
     */
    private int defauleWidth;
    private int defauleHeight;
    private LinearLayout.LayoutParams params;
    private LinearLayout ll_uc_view_root;
    /**
     * The orientation at show time. It decides whether full screen switches the Activity to
     * portrait and whether restoring switches it back to landscape.
     */
    private int orientation;
    private boolean isRealName;

    public UserCenterDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public UserCenterDialog(Activity activity, int resId, String realNameUrl) {
        super(activity, resId);
        this.context = activity;
        if (!TextUtils.isEmpty(realNameUrl))
            this.url = realNameUrl;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizes the window to fill the screen each time the dialog starts.
        getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * A null or malformed JSON string leaves all four fields unset.
     */
    private void initUnionUserInfo() {
        String unionInfoJson = UserCenterCallback.getUnionUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(unionInfoJson);
            accessToken = jsonObject.optString("accessToken");
            appId = jsonObject.optString("appId");
            userAccount = jsonObject.optString("userAccount");
            userId = jsonObject.optString("userId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ll_evdelix_usercenter_root = (LinearLayout) root_view.findViewById(context.getResources().getIdentifier("ll_evdelix_usercenter_root", "id", context.getPackageName()));
        uc_webview = (UserCenterWebView) root_view.findViewById(context.getResources().getIdentifier("uc_webview", "id", context.getPackageName()));
        uc_webview.setUserInfo(unionUserInfo);
        // The web view gets the user info before the page loads. The final address comes from the
        // host switch config, given this dialog's url, which may be null.
        uc_webview.loadUrl(HostSdkSwitchManager.getSdkSwitchInstance(context).getUserCenterDialogUrl(url));
        webview_pb = (ProgressBar) root_view.findViewById(context.getResources().getIdentifier("wb_progressbar", "id", context.getPackageName()));
        tv_loading = (TextView) root_view.findViewById(context.getResources().getIdentifier("tv_loading", "id", context.getPackageName()));
        tv_load_error = (TextView) root_view.findViewById(context.getResources().getIdentifier("tv_load_error", "id", context.getPackageName()));
        iv_title = (ImageView) root_view.findViewById(context.getResources().getIdentifier("iv_title", "id", context.getPackageName()));
        tv_back = (TextView) root_view.findViewById(context.getResources().getIdentifier("tv_back", "id", context.getPackageName()));
        tv_expand = (TextView) root_view.findViewById(context.getResources().getIdentifier("evdelix_uc_expansion", "id", context.getPackageName()));
        ll_uc_view_root = (LinearLayout) root_view.findViewById(context.getResources().getIdentifier("ll_uc_view_root", "id", context.getPackageName()));
        // The root layout has no size until it is laid out, so its width and height are read 300
        // ms later through a Handler; until then they stay -1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootHeight = ll_evdelix_usercenter_root.getHeight();
                rootWidth = ll_evdelix_usercenter_root.getWidth();
            }
        },300);
        orientation = context.getResources().getConfiguration().orientation;
    }

    private void initListener() {
        uc_webview.setProgressCallback(new IWebViewProgressCallback() {
            @Override
            public void onProgressFinish() {
                LogUtil.d("UserCenterDialog onProgressFinish 加载完成");
                // The loader is hidden only while it is visible, so later progress ends leave it
                // alone.
                if (webview_pb.getVisibility() == View.VISIBLE) {
                    tv_loading.setVisibility(View.GONE);
                    webview_pb.setVisibility(View.GONE);
                    webview_pb.setProgress(100);
                }
                // The back button is shown only when the web view has history and full screen is
                // off. Without history it is hidden even in full screen.
                if (uc_webview != null && uc_webview.canGoBack()) {
                    if (!isExpand){
                        tv_back.setVisibility(View.VISIBLE);
                    }
                }else {
                    tv_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(String title) {
                tv_back.setText("返回");
                LogUtil.d("UserCenterDialog onPageFinished 加载完成");
                if (uc_webview != null && uc_webview.canGoBack()) {
                    if (!isExpand)
                    tv_back.setVisibility(View.VISIBLE);
                }else {
                    tv_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void showWithFullscreenButton(boolean loadError) {

            }
        });

        uc_webview.setTextView(tv_load_error);
        tv_back.setOnClickListener(this);
        // Taps on the outer root layout are handled in onClick as a close.
        ll_evdelix_usercenter_root.setOnClickListener(this);
        tv_expand.setOnClickListener(this);
        SoftKeyBoardListener.setListener(context,this);
    }


    @Override
    public void onClick(View view) {
        // Views are told apart by id, so the three ids must differ.
        if (view.getId() == tv_back.getId()){
            if (uc_webview != null && uc_webview.canGoBack()) {
                uc_webview.goBack();
            }
        }else if (view.getId() == tv_expand.getId()){
            setDialogWindowAttr(this, context);
        }else if (view.getId() == ll_evdelix_usercenter_root.getId()){
            // Closing by the root layout, or by back with no history, shows the float window again
            // after dismiss.
            dismiss();
            EvdelixSdkApi.showFloatWindow();
        }
    }


    @Override
    public void onBackPressed() {
        LogUtil.d("返回");
        if (uc_webview != null && uc_webview.canGoBack()) {
            //回退
            uc_webview.goBack();
        } else {
            dismiss();
            EvdelixSdkApi.showFloatWindow();
        }
    }

    /**
     *  关闭实名窗口时 检测是否退出登录
     */
    public void checkCanPlayTime() {
        // Uses unionUserInfo, so setUnionUserInfo must have been called with a non-null value
        // before the dialog stops.
        int canPlayTime = PreferenceUtil.getInt(context, unionUserInfo.getUnion_user_id() + USER_CANPLAY_TIME);
        int anti_type = PreferenceUtil.getInt(context, unionUserInfo.getUnion_user_id() + USER_ANTI_TYPE);
        boolean is_pay_show_addiction = PreferenceUtil.getBoolean(context, IS_PAY_SHOW_ADDICTION,false);
        // The pay flag is cleared as soon as it is read, so it affects only this one check.
        PreferenceUtil.putBoolean(context, IS_PAY_SHOW_ADDICTION, false);
        LogUtil.d("防沉迷canPlayTime = " + canPlayTime+ " is_pay_show_addiction="+
                is_pay_show_addiction);
        // Worked case: canPlayTime 0 with anti_type 0 logs the user out, with an empty callback,
        // and then shows the tourist tips. canPlayTime 0 with any other anti_type only logs out.
        if (canPlayTime == 0) {
            //防沉迷 游客可以玩0分钟
            LogUtil.d("防沉迷退出登录2");
            EvdelixSdkApi.logout(context, new UnionCallBack() {
                @Override
                public void onSuccess(Object successObj) {

                }

                @Override
                public void onFailure(String failureObj) {

                }
            });

            if (anti_type == 0){
                TouristTipsDialog dialog = new TouristTipsDialog(context);
                dialog.show();
            }

        } else {
                // Worked case: canPlayTime 30, the pay flag false, anti_type 0, isRealName false
                // and a url containing Url.ADDICTION_URL show the tips. Changing any one of the
                // last four shows nothing.
                if (!is_pay_show_addiction){
                    //非支付防沉迷
                    if (anti_type == 0&&!isRealName
                            && url!= null && url.contains(Url.ADDICTION_URL)
                            ) { //普通防沉迷提示
                        TouristTipsDialog dialog = new TouristTipsDialog(context);
                        dialog.show();
                    }
                }
        }
    }

    @Override
    public void keyBoardShow(int height) {

    }

    @Override
    public void keyBoardHide(int height) {

    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM and asking for a visible, panning soft input lets text
        // fields in the web page raise the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Content is built here after super.show(), so onCreate and onStart have already run. Each
        // show inflates a fresh layout and repeats the wiring below.
        root_view = inflater.inflate(context.getResources().getIdentifier("activity_usercenter", "layout", context.getPackageName()), null);
        setContentView(root_view);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal clears the first-guidance flag in preferences.
                PreferenceUtil.putBoolean(context, NEED_USERCENTER_FIRST_GUIDANCE_KEY, false);
            }
        });
        // The order matters: initView finds the views that initListener wires up.
        initView();
        initListener();
        initUnionUserInfo();
        UmengProxyImpl.newInstance().onEvent(context,VIEW_SDK_MENU,null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the web view. Before the first show the web view is null and the
        // result is dropped.
        if (uc_webview != null)
        uc_webview.onActivityResult(requestCode,resultCode,data);
    }

    public void setUnionUserInfo(UnionUserInfo unionUserInfo) {
        this.unionUserInfo = unionUserInfo;
    }

    /**
     * The first call caches the layout params of ll_uc_view_root along with their original width
     * and height. Later calls reuse that same object, so both branches edit it in place.
     */
    public void setDialogWindowAttr(Dialog dlg, Context ctx) {
        if (params == null) {
            params = (LinearLayout.LayoutParams) ll_uc_view_root.getLayoutParams();
            defauleWidth = params.width;
            defauleHeight = params.height;
        }

        if (isExpand){
            recoverScreen();
        }else{
            fullScreen();
        }

        LogUtil.e("params.width = "+params.width);
    }

    private void fullScreen() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        ll_uc_view_root.setLayoutParams(params);
        tv_expand.setText("退出全屏");
        isExpand = true;
    }

    private void recoverScreen() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only an Activity that was landscape at show time is switched back to landscape; a
            // portrait one keeps its orientation.
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        params.width = defauleWidth;
        params.height = defauleHeight;
        tv_expand.setText("全屏");
        ll_uc_view_root.setLayoutParams(params);
        isExpand = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Full screen is undone before the check, so a landscape Activity is not left forced to
        // portrait.
        if (isExpand) {
            recoverScreen();
        }
        checkCanPlayTime();
    }

    public boolean isRealName() {
        return isRealName;
    }

    public void setRealName(boolean realName) {
        isRealName = realName;
    }
}
