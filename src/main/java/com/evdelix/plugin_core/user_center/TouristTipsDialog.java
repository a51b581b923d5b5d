/*
 * Shows a two-button tips dialog whose style, layout and view ids are looked up by name in the
 * host package at run time. The close button only dismisses it. The confirm button dismisses it,
 * then opens a UserCenterDialog on Url.ADDICTION_URL, hands it to
 * DialogManger.setUserCenterDialog, gives it EvdelixSdkApi.mUnionUserInfo and shows it.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdelix.core.Url;
import com.evdelix.plugin_core.EvdelixSdkApi;

public class TouristTipsDialog extends AlertDialog {
    private final View view;
    private Context mContext;
    private TextView tv_close,tv_sure;

    public TouristTipsDialog(Context context) {
        // Resources are found by name with getIdentifier, which yields 0 when a name is missing,
        // so the style, the layout and both ids must exist in the host package.
        super(context, context.getResources().getIdentifier("logoutDialog","style",context.getPackageName()));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(context.getResources().getIdentifier("evdelix_dialog_tourist_tips","layout",context.getPackageName()), null);

        tv_sure = (TextView) view.findViewById(context.getResources().getIdentifier("evdelix_tv_prevent_sure","id",context.getPackageName()));
        tv_close = (TextView) view.findViewById(context.getResources().getIdentifier("evdelix_tv_close_prevent","id",context.getPackageName()));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开防沉迷认证
                dismiss();
                // The context is cast to Activity here, so this dialog must be built from an
                // Activity. Because the new dialog's url contains Url.ADDICTION_URL, its
                // checkCanPlayTime on stop can lead back to this dialog.
                UserCenterDialog userCenterDialog = new UserCenterDialog((Activity) mContext, mContext.getResources().getIdentifier("inputDialog","style",mContext.getPackageName()),Url.ADDICTION_URL);
                DialogManger.setUserCenterDialog(userCenterDialog);
                userCenterDialog.setUnionUserInfo(EvdelixSdkApi.mUnionUserInfo);
                userCenterDialog.show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
