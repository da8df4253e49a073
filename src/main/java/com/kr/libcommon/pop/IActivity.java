/*
 * Defines the one callback through which activity results, with the context they arrive in, reach
 * pop content.
 */
package com.kr.libcommon.pop;

import android.content.Context;
import android.content.Intent;

/**
 * Content that wants the hosting activity's results forwarded to it.
 */
public interface IActivity {
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
