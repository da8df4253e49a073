// Stand-in for the analytics (ThinkingData) receiver at kr_te_host: ThinkingDataHelper posts each
// event as one JSON object to /te/sync. Events of a known app id that name the event and the
// device's distinct id are kept, in order, for tests to read; anything else is refused.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TeRoutes {
    public static final String SYNC = "/te/sync";

    /** Analytics app ids this receiver takes, as the app is configured (kr_te_appid). */
    private static final Set<String> APP_IDS = Set.of("te1001");

    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    TeRoutes(SdkServer server) {
        server.onReset(events::clear);
        server.route(SYNC, this::sync);
    }

    /** Every event received so far, in order. */
    public List<JSONObject> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** The received events with this #event_name, in order. */
    public List<JSONObject> events(String eventName) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject event : events) {
            if (eventName.equals(event.getString("#event_name"))) {
                list.add(event);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /** {"code":0,"msg":""} for a kept event; HTTP 400 with the error body otherwise. */
    private Object sync(SdkServer.Req r) {
        JSONObject event = r.json;
        String problem = null;
        if (event == null) {
            problem = "the body is not a JSON object";
        } else if (!APP_IDS.contains(event.getString("appid"))) {
            problem = "unknown appid: " + event.getString("appid");
        } else if (empty(event.getString("#event_name")) || empty(event.getString("#distinct_id"))) {
            problem = "#event_name or #distinct_id is missing";
        } else if (!(event.get("properties") instanceof JSONObject) || !(event.get("#time") instanceof Number)) {
            problem = "properties must be an object and #time a number";
        }
        if (problem != null) {
            return new SdkServer.Reply(400, "application/json", SdkServer.error(400, problem));
        }
        events.add(event);
        return SdkServer.error(SdkApi.OK, "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
