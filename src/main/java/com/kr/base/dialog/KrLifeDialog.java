package com.kr.base.dialog;

import android.app.Dialog;
import android.content.Context;

import com.kr.libcommon.tools.ContextUtil;

/**
 * Does nothing on show or dismiss once ContextUtil.checkActivityDead reports the dialog's context
 * dead.
 */
public class KrLifeDialog extends Dialog {
    public KrLifeDialog(Context context) {
        super(context);
    }

    public KrLifeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        if (ContextUtil.checkActivityDead(getContext())) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (ContextUtil.checkActivityDead(getContext())) {
            return;
        }
        // Dismiss is skipped when the dialog is not showing.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
