/*
 * Creates a MediaPlayer for a raw resource and starts it. The completion and error listeners
 * release the player, so callers keep no reference to it.
 */
package com.kr.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.kr.libcommon.tools.LogUtil;

/**
 * Plays the short click sounds of the login dialogs from res/raw. Fire and forget: id 0 (missing
 * resource) or any playback failure does nothing, and the player is released when it ends.
 */
public class VideoUtils {

    public static void playVideo(Context context, int rawResId) {
        if (context == null || rawResId == 0) {
            return;
        }
        try {
            MediaPlayer player = MediaPlayer.create(context, rawResId);
            // create returns null when the resource cannot be prepared; in that case nothing
            // plays.
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(MediaPlayer::release);
            player.setOnErrorListener((mp, what, extra) -> {
                mp.release();
                // Returning true marks the error as handled, so the completion listener is not
                // also called and release runs only once.
                return true;
            });
            player.start();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }
}
