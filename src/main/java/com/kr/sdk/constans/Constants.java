/*
 * Both keys are rebuilt from ConfigManager on every call rather than cached, so each one reflects
 * the game and channel ids the config holds at that moment.
 */
package com.kr.sdk.constans;

import com.kr.libcommon.tools.ConfigManager;

/**
 * SpUtils keys of the SDK. The agreement keys are per game id and channel id, like the protocol
 * cache key in ProtocolManager, so one device keeps a separate answer for each game and channel.
 */
public class Constants {

    /**
     * The key older versions stored the agreement under. It is only read now; AgreementDialog
     * writes the V2 key.
     */
    public static String getAgreeProtocolKey() {
        return "agree_protocol_" + gameAndChannel();
    }

    /**
     * True once the user has agreed to the terms in AgreementDialog.
     */
    public static String getAgreeProtocolKeyV2() {
        return "agree_protocol_v2_" + gameAndChannel();
    }

    private static String gameAndChannel() {
        // Example: game id 1001 and channel id 7 give the suffix "1001_7", so the V2 key reads
        // "agree_protocol_v2_1001_7".
        return ConfigManager.GetInstance().getGameID() + "_" + ConfigManager.GetInstance().getChannelID();
    }
}
