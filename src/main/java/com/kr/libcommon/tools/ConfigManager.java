/*
 * Loads the SDK settings from an asset into a volatile ConfingInfo that every getter reads.
 * readLoginParams must succeed before the getters give real values; until then each getter returns
 * "" and getConfig returns null.
 */
package com.kr.libcommon.tools;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.kr.libcommon.model.ConfingInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's settings, read once at Application start from the asset kr_sdk_config.json (a JSON
 * object whose keys are ConfingInfo's field names). Getters give "" until it is read.
 */
public class ConfigManager {
    private static final String CONFIG_FILE = "kr_sdk_config.json";
    private static final int READ_OK = 0;
    private static final int READ_NO_FILE = 1;
    private static final int READ_BAD_FILE = 2;

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * Replaced only after a successful parse, so concurrent readers see either the previous
     * settings or the complete new object.
     */
    private volatile ConfingInfo mConfig;

    public static ConfigManager GetInstance() {
        return INSTANCE;
    }

    /**
     * 0 when the file was read; READ_NO_FILE when it cannot be opened, READ_BAD_FILE when it is not
     * a JSON object. On failure the settings read before (if any) stay.
     */
    public int readLoginParams(Application application) {
        String text;
        // try-with-resources closes the asset whether reading succeeds or throws.
        try (InputStream in = application.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are in, so a multi-byte UTF-8 character split across
            // two 4096-byte reads is not broken.
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e(e);
            return READ_NO_FILE;
        }
        try {
            // Parse errors surface as runtime exceptions and are reported as READ_BAD_FILE, the
            // same as a null result.
            ConfingInfo config = JSON.parseObject(text, ConfingInfo.class);
            if (config == null) {
                return READ_BAD_FILE;
            }
            mConfig = config;
            return READ_OK;
        } catch (RuntimeException e) {
            LogUtil.e(e);
            return READ_BAD_FILE;
        }
    }

    /**
     * The settings read by readLoginParams, null before.
     */
    ConfingInfo getConfig() {
        // Package-private; CommonUtils.getConfig is the public way to reach it.
        return mConfig;
    }

    public String getGameID() {
        // Read once into a local, so the null check and the call use the same object even if
        // readLoginParams swaps it in between.
        ConfingInfo config = mConfig;
        return config == null ? "" : config.getKr_game_id();
    }

    public String getPackageID() {
        ConfingInfo config = mConfig;
        return config == null ? "" : config.getKr_pkg_id();
    }

    public String getProductKey() {
        ConfingInfo config = mConfig;
        return config == null ? "" : config.getKr_product_key();
    }

    public String getChannelID() {
        ConfingInfo config = mConfig;
        return config == null ? "" : config.getKr_channel_id();
    }

    public String getChannelOp() {
        ConfingInfo config = mConfig;
        return config == null ? "" : config.getKr_channel_op();
    }

    public String getAppSecretKey() {
        ConfingInfo config = mConfig;
        return config == null ? "" : config.getKr_app_secretkey();
    }

    /**
     * The app's string resource HG_FACEBOOk_ID; "" when the app has none.
     */
    public String getFacebookID() {
        return ResourcesUtil.getString(null, "HG_FACEBOOk_ID");
    }
}
