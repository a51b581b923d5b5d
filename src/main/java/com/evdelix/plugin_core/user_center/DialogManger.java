/*
 * Static holder for the current user center dialog and logout dialog, shared across callers.
 */
package com.evdelix.plugin_core.user_center;

public class DialogManger {

    private static UserCenterDialog userCenterDialog;
    private static LogoutDialog logoutDialog;

    public static UserCenterDialog getUserCenterDialog() {
        return userCenterDialog;
    }

    /**
     * Clears the old dialog's dismiss listener before dismissing it, so replacing the dialog does
     * not fire that listener.
     */
    public static void setUserCenterDialog(UserCenterDialog userCenterDialog) {
        if(DialogManger.userCenterDialog!= null){
            DialogManger.userCenterDialog.setOnDismissListener(null);
            DialogManger.userCenterDialog.dismiss();
        }
        DialogManger.userCenterDialog = userCenterDialog;
    }

    /**
     * Dismisses the dialog silently but keeps the reference, so getUserCenterDialog still returns
     * it afterwards.
     */
    public static void hideUserCenterDialog(){
        if(userCenterDialog!= null){
            userCenterDialog.setOnDismissListener(null);
            userCenterDialog.dismiss();
        }
    }

    /**
     * A new dialog is ignored while the stored one is still showing, which stops two logout
     * dialogs from stacking.
     */
    public static void showLogoutDialog(LogoutDialog mLogoutDialog){
        if( logoutDialog == null|| !logoutDialog.isShowing()){
            logoutDialog = mLogoutDialog;
            logoutDialog.show();
        }
    }
}
