/*
 * Opens a bare activity that carries a task name and a parameter string, then hands itself and
 * both strings to a manager class looked up by name at runtime. start packs the extras, and
 * onCreate reads them back and calls that class's getInstance and executeTask through reflection.
 * Because of this, the library compiles without that class.
 */
package com.kr.libcommon.independentprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kr.libcommon.tools.LogUtil;

public class IndependentProcessActivity extends Activity {
    private static final String EXTRA_TASK_NAME = "extra_task_name";
    private static final String EXTRA_PARAMS = "extra_params";

    public static void start(Context context, String taskName, String params) {
        Intent intent = new Intent(context, IndependentProcessActivity.class);
        intent.putExtra(EXTRA_TASK_NAME, taskName);
        intent.putExtra(EXTRA_PARAMS, params);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String taskName = getIntent().getStringExtra(EXTRA_TASK_NAME);
        final String params = getIntent().getStringExtra(EXTRA_PARAMS);

        try {
            Class<?> managerClass = Class.forName("com.kr.sdk.feature.independentprocess.IndependentProcessManager");
            Object instance = managerClass.getMethod("getInstance").invoke(null);
            managerClass.getMethod("executeTask", Activity.class, String.class, String.class)
                    .invoke(instance, this, taskName, params);
        } catch (Exception e) {
            LogUtil.e(e);
            finish();
        }
    }
}
