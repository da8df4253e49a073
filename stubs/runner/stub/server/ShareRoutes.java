// Stand-in for the SDK server's share-platform endpoint (com.kr.share.SharePlatformLoader): the
// platforms a game may share to, from the settings' "sharePlatforms", for a live access token.
package stub.server;

import com.alibaba.fastjson.JSONObject;

public final class ShareRoutes {
    public static final String PLATFORMS = "/sdk/share/platforms";

    private final SdkServer server;

    ShareRoutes(SdkServer server) {
        this.server = server;
        server.route(PLATFORMS, this::platforms);
    }

    /** {"code":0,"msg":"","data":[platform codes]}; a dead token or no gameId gets the error body. */
    private Object platforms(SdkServer.Req r) {
        if (server.sdk().accountOf(r.param("access_token")) == null) {
            return SdkServer.error(SdkApi.ERR_ACCESS_TOKEN, "Your sign-in has expired. Please sign in again.");
        }
        String gameId = r.param("gameId");
        if (gameId == null || gameId.isEmpty()) {
            return SdkServer.error(SdkApi.ERR_PARAM, "gameId is missing");
        }
        JSONObject reply = new JSONObject();
        reply.put("code", SdkApi.OK);
        reply.put("msg", "");
        reply.put("data", server.settings().getJSONArray("sharePlatforms"));
        return reply;
    }
}
