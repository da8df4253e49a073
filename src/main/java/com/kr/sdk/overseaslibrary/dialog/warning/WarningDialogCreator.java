/*
 * Builds the SDK's warning dialogs from one WarningDialog template, each method setting its own
 * title, message, buttons and button actions. Every public method hands its builder to showSafe,
 * which drops the request when the context's activity is reported dead and otherwise runs the
 * build and show on the UI thread. Two of the dialogs end the process from their negative button.
 * One logs the user out and hands control back through a callback, and one only informs.
 */
package com.kr.sdk.overseaslibrary.dialog.warning;

import android.content.Context;

import androidx.core.util.Consumer;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libnetwork.ApiService;
import com.kr.sdk.overseaslibrary.SDKInit;
import com.kr.sdk.tools.KuroLoginManger;

public class WarningDialogCreator {
    private WarningDialogCreator() {

    }

    public static void showAgreementRejectTipsDialog(Context context, String msg) {
        showSafe(context, () -> (new WarningDialog(context))
                .setTitleResId("kr_agreement_reject_dialog_title")
                .setMessageText(msg)
                .setNegativeBtnResId("kr_agreement_reject_dialog_negative_btn")
                .setPositiveBtnResId("kr_agreement_reject_dialog_positive_btn")
                .setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        // Clears the ViewStack first, then System.exit(0) ends the process.
                        ViewStack.removeAll();
                        System.exit(0);
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show()
        );
    }

    public static void showProtocolAgeRejectTipsDialog(Context context, String msg, Consumer<Void> onClickListener) {
        showSafe(context, () -> (new WarningDialog(context))
                .setTitleResId("kr_agreement_reject_dialog_title")
                .setMessageText(msg)
                .setNegativeBtnResId("kr_protocol_age_refuse")
                .setPositiveBtnResId("kr_agreement_reject_dialog_positive_btn")
                .setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        // Logs out before dismissing, then signals the caller. The Consumer<Void>
                        // carries no value, so it is passed null, and a null listener is skipped.
                        KuroLoginManger.logout();
                        dialog.dismiss();
                        if (onClickListener != null)
                            onClickListener.accept(null);
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show()
        );
    }

    public static void showAccountBindFailedDialog(Context context, String msg) {
        showSafe(context, () -> (new WarningDialog(context))
                .setTitleResId("kr_tips")
                .setMessageText(msg)
                .hideNegativeBtn()
                .setPositiveBtnResId("kr_confirm")
                .setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    // The negative button is hidden for this dialog, so its handler is left empty.
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {

                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show()
        );
    }

    public static void showInitErrorDialog(Context context, String msg, boolean isShowSwitchHostBtn) {
        showSafe(context, () -> (new WarningDialog(context))
                .setTitleResId("kr_init_erro_tips")
                .setMessageText(msg)
                .setNegativeBtnResId("kr_init_erro_bt_exit")
                // SDKInit passes its showRetry here: without it the dialog has no retry button.
                .setPositiveBtnResId(isShowSwitchHostBtn ? "kr_init_erro_bt_try_again" : null)
                .setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        ViewStack.removeAll();
                        System.exit(0);
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        // The host is switched only when the retry button was requested. Init then
                        // runs again through init(false) before this dialog is dismissed.
                        if (isShowSwitchHostBtn) {
                            ApiService.switchHost();
                        }
                        SDKInit.getInstance().init(false);
                        dialog.dismiss();
                    }
                })
                .show()
        );
    }

    /**
     * The check and the UI-thread hop together let callers invoke these methods from any thread
     * without showing a dialog on a finished activity.
     */
    private static void showSafe(Context context, Runnable runnable) {
        if (ContextUtil.checkActivityDead(context))
            return;
        ThreadManager.runOnUiThread(runnable);
    }
}
