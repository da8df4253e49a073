/*
 * Holds the game's share, window-status and pay callbacks in one lazily built singleton and
 * forwards SDK events to them. Share results arrive through an internal listener built in init,
 * which logs, shows a toast on error, calls the game's listener and reports an event through
 * EventsReportedUtil. Window-status and pay events are forwarded by the notify methods. Each
 * callback field has its own lock, taken by both its setter and its dispatcher, so a listener is
 * not swapped out while it is being called.
 */
package com.kr.libcommon.manager;

import android.app.Activity;
import android.content.Context;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.IGameWindowStatusListener;
import com.kr.libcommon.listener.IPayListener;
import com.kr.libcommon.listener.IShareListener;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.share.ShareManager;

public class KrListenerManager {

    private static final String TAG = "KrListenerManager";
    /**
     * Guards mIShareListener. The two locks below guard the window-status and pay listeners, so a
     * slow callback of one kind does not block the others.
     */
    private final Object mLock = new Object();
    private final Object gameWindowStatusListenerLock = new Object();
    private final Object mPayListenerLock = new Object();

    private IShareListener mIShareListener;
    private IShareInternalListener mInternalShareListener;

    private IGameWindowStatusListener gameWindowStatusListener;

    private IPayListener mPayListener;


    /**
     * Private; the single instance comes from InstanceHolder, so init runs once.
     */
    private KrListenerManager() {
        init();
    }

    public static KrListenerManager getInstance() {
        return KrListenerManager.InstanceHolder.sInstance;
    }

    private void init() {
        mInternalShareListener = new IShareInternalListener() {
            @Override
            public void onSuccess(int platform) {
                CpLogger.i(TAG, "callback cp share success, platform:" + platform);
                synchronized (mLock) {
                    if (mIShareListener != null) {
                        mIShareListener.onSuccess(platform);
                    }
                }
                // Reported after the game's listener returns, and also when no listener is set.
                EventsReportedUtil.shareSucc(platform);
            }

            @Override
            public void onError(int platform, int errorCode, String errorMsg) {
                Activity activity = CommonManager.getInstance().getGameActivity();
                // With no game activity this returns before the toast, the game's listener and the
                // event report, so the game is not told of the failure.
                if (activity == null) {
                    return;
                }
                // 102: the target app is not installed
                if (errorCode == ShareManager.ERROR_APP_NOT_INSTALLED) {
                    String platformName = getSharePlatformName(platform);
                    // The string resource is used as a format pattern with the platform name as
                    // its single argument.
                    String errMsg = String.format(ResourcesUtil.getString(activity, "kr_core_app_not_install"), platformName);
                    ToastUitl.showShort(errMsg);
                } else {
                    // Only this branch posts to the UI thread; the not-installed toast above runs
                    // on the calling thread.
                    ThreadManager.runOnUiThread(() -> {
                        String errMsg = ResourcesUtil.getString(activity, "kr_core_share_fail");
                        ToastUitl.showShort(errMsg);
                    });
                }
                CpLogger.i(TAG, "callback cp share error, platform:" + platform + " code:" + errorCode + " errorMsg:" + errorMsg);
                synchronized (mLock) {
                    if (mIShareListener != null) {
                        // The game receives only the message; the error code goes to the log and
                        // to the event report.
                        mIShareListener.onError(platform, errorMsg);
                    }
                }
                EventsReportedUtil.shareFail(platform, String.valueOf(errorCode), errorMsg);
            }

            private String getSharePlatformName(int platform) {
                // Stays empty for any platform without a case below, which leaves a blank name in
                // the formatted message.
                String currentPlatformName = "";
                Context context = AppGlobals.getApplication();
                switch (platform) {
                    case KrSharePlatform.TWITTER:
                        currentPlatformName = ResourcesUtil.getString(context, "kr_platform_twitter");
                        break;
                    case KrSharePlatform.FACEBOOK:
                        currentPlatformName = ResourcesUtil.getString(context, "kr_platform_facebook");
                        break;
                    case KrSharePlatform.INSTAGRAM:
                        currentPlatformName = ResourcesUtil.getString(context, "kr_platform_instagram");
                        break;
                    case KrSharePlatform.TIKTOK:
                        currentPlatformName = ResourcesUtil.getString(context, "kr_platform_tiktok");
                        break;
                    case KrSharePlatform.KAKAO_STORY:
                        currentPlatformName = ResourcesUtil.getString(context, "kr_platform_kakao_story");
                        break;
                    default:
                        break;
                }
                return currentPlatformName;
            }
        };
    }

    /**
     * Accepts null, which stops share callbacks to the game.
     */
    public void setShareListener(IShareListener listener) {
        synchronized (mLock) {
            mIShareListener = listener;
        }
    }

    public IShareInternalListener getInternalShareListener() {
        return mInternalShareListener;
    }

    public void setGameWindowStatusListener(IGameWindowStatusListener gameWindowStatusListener) {
        synchronized (gameWindowStatusListenerLock) {
            this.gameWindowStatusListener = gameWindowStatusListener;
        }
    }

    public void notifyGameWindowStatusChanged(String json) {
        CpLogger.i(TAG, "callback cp IGameWindowStatusListener.onChanged, json:" + json);
        // The callback runs while the lock is held, so a setter on another thread waits until it
        // returns.
        synchronized (gameWindowStatusListenerLock) {
            if (gameWindowStatusListener != null) {
                gameWindowStatusListener.onChanged(json);
            }
        }
    }

    public void setPayListener(IPayListener listener) {
        synchronized (mPayListenerLock) {
            // Null is ignored, so once a pay listener is set it can be replaced but not cleared.
            if (listener != null) {
                this.mPayListener = listener;
            }
        }
    }

    public void notifyPaySuccess(String sdkOrderId, String cpOrderId, String msg) {
        synchronized (mPayListenerLock) {
            // With no listener set, the pay result is dropped without any log line.
            if (mPayListener != null) {
                mPayListener.onSuccess(sdkOrderId, cpOrderId, msg);
            }
        }
    }

    public void notifyPayFailed(String cpOrderId, String msg) {
        synchronized (mPayListenerLock) {
            if (mPayListener != null) {
                mPayListener.onFailed(cpOrderId, msg);
            }
        }

    }


    /**
     * Holder idiom: the JVM builds sInstance once, on the first getInstance call, and class
     * initialization makes it visible to every thread.
     */
    private static final class InstanceHolder {
        static final KrListenerManager sInstance = new KrListenerManager();
    }
}
