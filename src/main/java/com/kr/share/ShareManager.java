/*
 * Shares a picture through a system ACTION_SEND intent aimed at one app. share checks the platform
 * code, the activity and the picture, and checks that the app can take the intent. It then saves
 * the picture and starts the app with a FileProvider uri. Each early failure is reported at once
 * to the internal share listener. A started share is remembered in mPendingPlatform and reported
 * as success by the next onResume. The singleton is the only instance, so all callers share that
 * pending platform.
 */
package com.kr.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.kr.libcommon.constants.KrConst;
import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.FileUtils;

import java.io.File;

/**
 * Shares a picture to one platform through the Android system's share: an ACTION_SEND intent with
 * the saved picture, aimed at the platform's app. The system share gives no result, so a share
 * counts as done when the game activity comes back (onResume) after the platform's app was
 * started. Results go to KrListenerManager's internal share listener.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";

    /** The platform's app is not installed; KrListenerManager shows the "not installed" toast. */
    public static final int ERROR_APP_NOT_INSTALLED = 102;
    /** Any other failure: unknown platform, no picture, the picture could not be saved. */
    public static final int ERROR_SHARE_FAIL = -1;

    private static final String IMAGE_NAME = "kr_share.png";

    private static final ShareManager INSTANCE = new ShareManager();

    /** The platform whose app was started and has not been reported yet; UNKNOWN when none. */
    private volatile int mPendingPlatform = KrSharePlatform.UNKNOWN;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    /**
     * The system share needs no keys or set-up, so there is nothing to prepare at SDK init.
     */
    public void init() {
    }

    /**
     * The system share answers with no intent, so the activity's intents carry nothing to read;
     * the result of a started share is given in onResume.
     */
    public void handleShareResponse(Intent intent) {
    }

    /**
     * The game is back from the platform's app: the share started last counts as done.
     */
    public void onResume() {
        // Read once into a local, so the check and the report use the same value even if a new
        // share sets the field meanwhile.
        int platform = mPendingPlatform;
        if (platform == KrSharePlatform.UNKNOWN) {
            return;
        }
        // Cleared before reporting, so a second onResume without a new share does nothing.
        mPendingPlatform = KrSharePlatform.UNKNOWN;
        CpLogger.i(TAG, "share returned, platform:" + platform);
        KrListenerManager.getInstance().getInternalShareListener().onSuccess(platform);
    }

    /**
     * platform is the KrSharePlatform code as text ("1" to "7"). The picture is saved under the
     * app's files dir (krsdk/kr_share.png, replacing the last one) and handed to the platform's app.
     */
    public void share(Activity activity, String platform, byte[] image) {
        IShareInternalListener listener = KrListenerManager.getInstance().getInternalShareListener();
        int code;
        try {
            // Surrounding spaces are trimmed, so " 3 " parses to 3. Text that is not a whole
            // number, null included, ends in the unknown-platform error with UNKNOWN as its
            // platform.
            code = Integer.parseInt(platform == null ? "" : platform.trim());
        } catch (NumberFormatException e) {
            listener.onError(KrSharePlatform.UNKNOWN, ERROR_SHARE_FAIL, "unknown share platform: " + platform);
            return;
        }
        // A number with no known app is reported with the parsed code and ERROR_SHARE_FAIL.
        String pkg = packageOf(code);
        if (pkg == null) {
            listener.onError(code, ERROR_SHARE_FAIL, "unknown share platform: " + platform);
            return;
        }
        if (activity == null || image == null || image.length == 0) {
            listener.onError(code, ERROR_SHARE_FAIL, activity == null ? "no activity to share from" : "no picture to share");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(pkg);
        // Because of setPackage, the intent resolves only if that app is installed and accepts an
        // image ACTION_SEND. A missing app is therefore caught before the picture is written.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(code, ERROR_APP_NOT_INSTALLED, "app not installed: " + pkg);
            return;
        }
        File dir = new File(activity.getFilesDir(), KrConst.File.KR_SDK_DIR);
        dir.mkdirs();
        String path = FileUtils.saveFile(dir.getAbsolutePath(), IMAGE_NAME, image);
        if (path == null) {
            listener.onError(code, ERROR_SHARE_FAIL, "the picture could not be saved");
            return;
        }
        // The authority is the package name plus ".fileprovider". It must match a FileProvider the
        // app declares for this directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to this uri for the intent. Without it, that app
        // could not open a file under this app's private files directory.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Set just before the start, so the onResume that follows the platform's app reports this
        // share. The field is volatile, so a read on another thread sees the latest value.
        mPendingPlatform = code;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The app could not be started after all, so the pending share is dropped and onResume
            // will not report it as done.
            mPendingPlatform = KrSharePlatform.UNKNOWN;
            listener.onError(code, ERROR_APP_NOT_INSTALLED, "app not installed: " + pkg);
            return;
        }
        CpLogger.i(TAG, "share started, platform:" + code + " app:" + pkg);
    }

    /**
     * The app of each KrSharePlatform code; null for any other code.
     */
    private static String packageOf(int platform) {
        // Codes are matched against KrSharePlatform constants. Any other number returns null,
        // which share reports as ERROR_SHARE_FAIL.
        switch (platform) {
            case KrSharePlatform.TWITTER:
                return "com.twitter.android";
            case KrSharePlatform.FACEBOOK:
                return "com.facebook.katana";
            case KrSharePlatform.INSTAGRAM:
                return "com.instagram.android";
            case KrSharePlatform.TIKTOK:
                return "com.zhiliaoapp.musically";
            case KrSharePlatform.KAKAO_STORY:
                return "com.kakao.story";
            case KrSharePlatform.NAVER:
                return "com.nhn.android.search";
            case KrSharePlatform.KAKAO_TALK:
                return "com.kakao.talk";
            default:
                return null;
        }
    }
}
