/*
 * AlertDialog that confirms logout. The constructor inflates the layout, finds views by resource
 * name, lets the host switch manager show the logo and reports a view event. onCreate wires the
 * two buttons. Confirm reports an event, logs out through UserCenterCallback with a message, and
 * dismisses both this dialog and the user center dialog held by DialogManger. Cancel reports an
 * event, dismisses this dialog and makes the activity visible again.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;

public class LogoutDialog extends AlertDialog{

    /**
     * Event names passed to onEvent for viewing, cancelling and confirming.
     */
    public final String VIEW_LOGOUT = "view_logout";
    public final String CLICK_LOGOUT_CANCEL = "click_logout_cancel";
    public final String CLICK_LOGOUT_CONFIRM = "click_logout_confirm";


    private TextView tv_comfir;
    private TextView tv_cancel;
    private final View view;
    private Activity mActivity;


    public LogoutDialog(final Context context) {
        // getStyle is static because it runs before the super constructor finishes, when no
        // instance method can be called yet.
        super(context, getStyle(context));
        // The context must be an Activity; any other context fails this cast.
        mActivity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(context.getResources().getIdentifier("evdelix_uc_dialog_logout", "layout", context.getPackageName()),null);
        tv_comfir = (TextView) view.findViewById(context.getResources().getIdentifier("tv_comfir", "id", context.getPackageName()));
        tv_cancel = (TextView) view.findViewById(context.getResources().getIdentifier("tv_cancel", "id", context.getPackageName()));

        View logo =  view.findViewById(context.getResources().getIdentifier("evdelix_logo", "id", context.getPackageName()));
        HostSdkSwitchManager.getSdkSwitchInstance(context).showLogoInLogoutPage(logo);
        // The view event is sent when the dialog is built, not when it is shown.
        UmengProxyImpl.newInstance().onEvent(mActivity, VIEW_LOGOUT, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view inflated in the constructor; the button listeners are set only here,
        // so they exist once the dialog is created.
        setContentView(view);
        setCanceledOnTouchOutside(false);
        tv_comfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengProxyImpl.newInstance().onEvent(mActivity, CLICK_LOGOUT_CONFIRM, null);
                UserCenterCallback.logout(mActivity,"注销成功");
                dismiss();
                // Requires that DialogManger already holds a user center dialog; the call uses it
                // without a null check.
                DialogManger.getUserCenterDialog().dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengProxyImpl.newInstance().onEvent(mActivity, CLICK_LOGOUT_CANCEL, null);
                dismiss();
                // Makes the host activity visible again after cancelling.
                mActivity.setVisible(true);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private static int getStyle(Context context){
        return context.getResources().getIdentifier("logoutDialog", "style", context.getPackageName());
    }
}
