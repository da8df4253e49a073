/*
 * The one sign-in screen that the Google, Facebook, Twitter, LINE and Naver sign-in stand-ins open
 * in place of their providers' own sign-in. The user types an account name and confirms or
 * cancels. Screens started for a result (Google, Facebook, Twitter, LINE) answer with the result
 * code and extras; a screen started with an Answer (Naver) answers through it.
 * Confirming gives the token "<provider>:<account name>".
 */
package stub.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {
    public static final String EXTRA_PROVIDER = "standin_provider";
    /** In the starting intent: the name to show in the field; in a confirmed result: the name given. */
    public static final String EXTRA_ACCOUNT = "standin_account";
    public static final String EXTRA_TOKEN = "standin_token";
    private static final String EXTRA_DIRECT = "standin_direct";

    /** What a sign-in started without a result is told: the account name, or null when cancelled. */
    public interface Answer {
        void onAnswer(String account);
    }

    private static Answer pendingAnswer;

    private String provider;
    private EditText accountEdit;
    private boolean answered;

    /** The intent for a sign-in started with startActivityForResult. */
    public static Intent intent(Context context, String provider, String account) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra(EXTRA_PROVIDER, provider);
        intent.putExtra(EXTRA_ACCOUNT, account);
        return intent;
    }

    /** Opens the screen for a sign-in that is answered through the given Answer. */
    public static void start(Context context, String provider, Answer answer) {
        pendingAnswer = answer;
        Intent intent = intent(context, provider, null);
        intent.putExtra(EXTRA_DIRECT, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = getIntent().getStringExtra(EXTRA_PROVIDER);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        String providerName = TextUtils.isEmpty(provider) ? "" : Character.toUpperCase(provider.charAt(0)) + provider.substring(1);
        title.setText("Sign in with " + providerName + " (stand-in)");
        title.setTextSize(20);
        root.addView(title);

        accountEdit = new EditText(this);
        accountEdit.setId(View.generateViewId());
        accountEdit.setHint("Account name");
        accountEdit.setContentDescription("Account name");
        accountEdit.setTag("standin_account");
        accountEdit.setSingleLine(true);
        accountEdit.setText(getIntent().getStringExtra(EXTRA_ACCOUNT));
        root.addView(accountEdit);

        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setTag("standin_confirm");
        confirm.setOnClickListener(v -> {
            String account = accountEdit.getText().toString().trim();
            // Any non-empty name signs in: there is no password and no check that the account
            // exists, as the providers' own sign-in would make.
            if (TextUtils.isEmpty(account)) {
                accountEdit.setError("Enter an account name");
                return;
            }
            answer(account);
        });
        root.addView(confirm);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setTag("standin_cancel");
        cancel.setOnClickListener(v -> answer(null));
        root.addView(cancel);

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        answer(null);
    }

    private void answer(String account) {
        if (answered) {
            return;
        }
        answered = true;
        Intent result = new Intent();
        result.putExtra(EXTRA_PROVIDER, provider);
        if (account != null) {
            result.putExtra(EXTRA_ACCOUNT, account);
            result.putExtra(EXTRA_TOKEN, provider + ":" + account);
            if ("twitter".equals(provider)) {
                // Twitter's auth activity hands its session back in these extras.
                result.putExtra("tk", provider + ":" + account);
                // The secret and the user id are hashes of the name, so the same name always gives
                // the same values, while Twitter issues both itself.
                result.putExtra("ts", StandIn.hex(StandIn.sha256("twitter-secret:" + account)).substring(0, 32));
                result.putExtra("user_id", StandIn.numberOf("twitter:" + account));
                result.putExtra("screen_name", account);
            }
            setResult(RESULT_OK, result);
        } else {
            if ("twitter".equals(provider)) {
                result.putExtra("auth_error", "Authorization failed, request was canceled.");
            }
            setResult(RESULT_CANCELED, result);
        }
        if (getIntent().getBooleanExtra(EXTRA_DIRECT, false)) {
            Answer a = pendingAnswer;
            pendingAnswer = null;
            if (a != null) {
                a.onAnswer(account);
            }
        }
        finish();
    }
}
