/*
 * The screen the GeeTest captcha stand-in (GTCaptcha4Client) opens in place of GeeTest's web
 * captcha: it tells the client it is showing, and the user confirms (passes) or cancels.
 * Screen and client run in the same process; the client is reached through a static reference.
 */
package stub.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptchaActivity extends Activity {

    /** The client side of one verification. */
    public interface Verification {
        void onShown();

        void onAnswer(boolean passed);
    }

    private static Verification pending;

    private Verification verification;

    public static void start(Context context, Verification verification) {
        pending = verification;
        Intent intent = new Intent(context, CaptchaActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Drops a verification that has not been answered yet, e.g. when its client is destroyed. */
    public static void forget(Verification verification) {
        if (pending == verification) {
            pending = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verification = pending;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Captcha (stand-in)");
        title.setTextSize(20);
        root.addView(title);

        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setTag("standin_confirm");
        // Confirm reports a pass straight away: no puzzle is shown and no answer goes to a server
        // to be checked, as it would in GeeTest's web captcha.
        confirm.setOnClickListener(v -> answer(true));
        root.addView(confirm);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setTag("standin_cancel");
        cancel.setOnClickListener(v -> answer(false));
        root.addView(cancel);

        setContentView(root);
        if (verification != null) {
            verification.onShown();
        }
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    private void answer(boolean passed) {
        Verification v = verification;
        verification = null;
        if (pending == v) {
            pending = null;
        }
        if (v != null) {
            v.onAnswer(passed);
        }
        finish();
    }
}
