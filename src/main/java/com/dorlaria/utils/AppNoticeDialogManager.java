/*
 * Shows blocking notice dialogs on the current activity, one for a login from another device and
 * one for an expired login, and logs the user out when either is confirmed. Each dialog has its
 * own instance flag, set once the dialog is shown and cleared by its confirm button, so repeated
 * calls while one is open add no second dialog. Confirming calls the login manager's logout, then
 * moves the activity current at that moment to a login screen.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.manager.MyActivityManager;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.widget.PublicDialog;

public class AppNoticeDialogManager {
    /**
     * Both flags belong to the instance, so duplicates are suppressed only for calls made on the
     * same manager object.
     */
    private boolean isShowLoginOverstayedDialog = false;

    private boolean isShowChangeDeviceDialog = false;
    
    public void showChangeDeviceDialog(final MpSvrMsgHis his) {
        // Checked here on the calling thread and again on the UI thread, because several calls can
        // post before the first Runnable runs, and only the inner check, made after an earlier
        // Runnable has set the flag, stops them.
        if (!isShowChangeDeviceDialog) {
            Activity act = MyActivityManager.getInstance().getCurrentActivity();
            if (act != null && his != null) {
                final Activity finalAct = act;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChangeDeviceDialog) {
                            return;
                        }
                        PublicDialog dialog = new PublicDialog(finalAct);
                        dialog.setTitle(finalAct.getString(R.string.dialog_notice_safe_title));
                        String content = his.messageContent;
                        // A null or empty message body falls back to the stock change-device text.
                        if (StringUtils.isNullOrEmpty(content)) {
                            content = finalAct.getString(R.string.dialog_changedevice_content);
                        }
                        dialog.setContent(content);
                        dialog.setLeftButton(finalAct.getString(R.string.dialog_sure));
                        dialog.setCancelable(false);
                        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isShowChangeDeviceDialog = false;
                                logout(MyActivityManager.getInstance().getCurrentActivity());
                            }
                        });
                        dialog.setRightButtonVisible(false);
                        dialog.showDialog();
                        // Set only after showDialog and on the UI thread, which the inner check
                        // above depends on.
                        isShowChangeDeviceDialog = true;
                    }
                });
            }
        }
    }

    /**
     * Looks for a login screen by implicit action, trying ACTION_LOGIN_USER first and then
     * ACTION_LOGIN; whichever resolves is started and act is finished. If neither resolves, logout
     * has already been called and only a toast is shown.
     */
    public void logout(Activity act) {
        VPClient.getInstance().getLoginManager().logout();

        if (CtxUtils.isIntentExisting(act, ActionConstans.ACTION_LOGIN_USER)){
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN_USER);
            act.startActivity(intent);
            act.finish();
        }else if (CtxUtils.isIntentExisting(act, ActionConstans.ACTION_LOGIN)){
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN);
            act.startActivity(intent);
            act.finish();
        }else {
            Toast.makeText(act, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoginOverstayedDialog() {


        Activity act = MyActivityManager.getInstance().getCurrentActivity();
        if (act != null) {
            final Activity finalAct = act;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the change-device dialog, the duplicate check runs only on the UI
                    // thread, and nothing is shown when no user is logged in, which leaves the
                    // flag false.
                    if (!isShowLoginOverstayedDialog) {
                        if (VPClient.getInstance().getCurrentUser() != null) {
                            PublicDialog dialog = new PublicDialog(finalAct);
                            dialog.setCancelable(false);
                            dialog.setTitle(finalAct.getString(R.string.dialog_notice_safe_title));
                            dialog.setContent(finalAct.getString(R.string.dialog_notice_login_overstayed));
                            dialog.setLeftButton(finalAct.getString(R.string.dialog_sure));

                            dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isShowLoginOverstayedDialog = false;
                                    logout(MyActivityManager.getInstance().getCurrentActivity());


                                }
                            });
                            dialog.setRightButtonVisible(false);
                            dialog.showDialog();
                            isShowLoginOverstayedDialog = true;
                        }
                    }
                }
            });
        }
    }


}
