/*
 * Links the game's announcement calls to the board's web page. The game asks whether to show a red
 * dot and opens the board; the page reports and reads its unread ids and signals when it closes.
 * Two kinds of state are kept. The red ids are stored in SpUtils as a JSON array string.
 * mOpenListener holds the one open board's listener in memory: openPostWebView sets it, and
 * webDismiss or an open failure clears it. Opening again replaces the earlier listener, so only
 * the latest opener hears the close.
 */
package com.kr.libcommon.announcement;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.SpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The main-process side of the announcement board (INTENT_TYPE_ANNOUNCEMENT). It keeps the red ids:
 * the announcements the page last reported as not yet read. They are kept in SpUtils, so an id the
 * page has dropped stays read across restarts. The game's red dot is on while any red id is left.
 */
public class AnnouncementManager {
    private static final String TAG = "AnnouncementManager";
    /**
     * The stored value is a JSON array string such as "[3,7]"; a missing key reads as "[]".
     */
    private static final String SP_KEY_RED_IDS = "SP_KEY_ANNOUNCEMENT_RED_IDS";
    /**
     * The board's page on the SDK host, when the game's data names no "url".
     */
    public static final String ANNOUNCEMENT_PATH = "/announcement/index.html";

    private static final AnnouncementManager INSTANCE = new AnnouncementManager();

    /**
     * The listener of the board now open; it hears the red dot again when the board closes.
     */
    private volatile IOpenPostWebViewListener mOpenListener;

    public static AnnouncementManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers at once with resultCode 0 and {"showRed": true|false}.
     */
    public void initializePostWebView(String data, IinitializePostWebViewListener listener) {
        if (listener != null) {
            // Only the stored ids are read and nothing is fetched, so before any page has
            // reported, showRed is false.
            listener.onPostWebViewData(0, showRedJson());
        }
    }

    /**
     * Opens the board over the game activity. data is the game's JSON: "url" (optional, else the
     * SDK host's ANNOUNCEMENT_PATH), "gameOrientation" (1 portrait, else landscape); its other
     * fields (player, language, ...) go to the page as query parameters. The listener gets -1 and
     * a message when the board cannot open, and 0 with {"showRed": ...} when it closes.
     */
    public void openPostWebView(String data, IOpenPostWebViewListener listener) {
        JSONObject params = parseObject(data);
        String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            ConfingInfo config = CommonUtils.getConfig();
            // With no url and no configured host there is nothing to open, so the listener gets -1
            // at once.
            if (config == null || TextUtils.isEmpty(config.kr_host)) {
                answerFail(listener, "no announcement url");
                return;
            }
            url = config.kr_host + ANNOUNCEMENT_PATH;
        }
        HashMap<String, Object> query = new HashMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only "url" is skipped; {"gameOrientation":1,"lang":"ja"} passes both keys to
            // paramsToUrl.
            if (!"url".equals(key)) {
                query.put(key, params.opt(key));
            }
        }
        if (!query.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + CommonUtils.paramsToUrl(query);
        }
        Activity activity = CommonManager.getInstance().getGameActivity();
        if (activity == null) {
            answerFail(listener, "no game activity");
            return;
        }
        // Stored before the web view opens, because webDismiss reads it when the board closes.
        mOpenListener = listener;
        // A missing gameOrientation is 0, which counts as landscape; the lambda handles a failure
        // to open.
        OpenKrWebViewUtil.openAnnouncementKrWebView(activity, View.VISIBLE,
                params.optInt("gameOrientation", 0), "", url, "", e -> {
                    LogUtil.e(TAG, e);
                    // Compared by identity, so a failure of an older open cannot drop the listener
                    // of a newer board.
                    if (mOpenListener == listener) {
                        mOpenListener = null;
                    }
                    answerFail(listener, String.valueOf(e.getMessage()));
                    return true;
                });
    }

    /**
     * The page's report of the ids still red: a JSON array of ids, or {"redIds": [...]}. Anything
     * else is ignored.
     */
    public void updateRedIds(String json) {
        JSONArray redIds = null;
        try {
            // A leading [ selects the bare-array form. Anything else, null included, goes through
            // parseObject, whose empty fallback makes optJSONArray return null.
            if (json != null && json.trim().startsWith("[")) {
                redIds = new JSONArray(json);
            } else {
                redIds = parseObject(json).optJSONArray("redIds");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }
        // Only a parsed array replaces the stored ids, so malformed input keeps the old ones; an
        // empty array clears them and turns the red dot off.
        if (redIds != null) {
            SpUtils.putValue(SP_KEY_RED_IDS, redIds.toString());
        }
    }

    /**
     * For the page once it shows: {"redIds": [...]}, the ids kept as still red.
     */
    public String webOnPageShowSuccess() {
        JSONObject result = new JSONObject();
        try {
            result.put("redIds", getRedIds());
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }
        return result.toString();
    }

    /**
     * The board closed: its opener hears the red dot as the page left it.
     */
    public void webDismiss() {
        IOpenPostWebViewListener listener = mOpenListener;
        // Cleared before notifying, so a second dismissal finds no listener and says nothing.
        mOpenListener = null;
        if (listener != null) {
            listener.onPostWebViewData(0, showRedJson());
        }
    }

    private JSONArray getRedIds() {
        try {
            // Corrupt stored text falls back to an empty array, which reads as no red dot.
            return new JSONArray(SpUtils.getString(SP_KEY_RED_IDS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private String showRedJson() {
        JSONObject result = new JSONObject();
        try {
            // Stored "[4]" gives {"showRed":true} and "[]" gives false; the ids themselves are not
            // checked.
            result.put("showRed", getRedIds().length() > 0);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }
        return result.toString();
    }

    private static void answerFail(IOpenPostWebViewListener listener, String msg) {
        if (listener != null) {
            listener.onPostWebViewData(-1, msg);
        }
    }

    private static JSONObject parseObject(String json) {
        // Empty or malformed input gives an empty object, so callers never get null and their opt
        // lookups return defaults.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                LogUtil.e(TAG, e);
            }
        }
        return new JSONObject();
    }
}
