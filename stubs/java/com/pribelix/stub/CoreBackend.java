// Part of the PribeLix backend stand-in (see BackendStub): the config, session, tracking id, device,
// split test, tag and app event endpoints. Store keys:
//   "config:<appKey>"          config JSON answered to GET (put by a test; none: 404)
//   "splittest:<campaign>"     JSON answered to a split test for that campaign token (none: {})
//   "tags:<appKey>:<tracking>" Map name -> value, set by tag posts, read by tag GETs, cleared by DELETE
//   "devices:<appKey>"         Map device token -> last register body; unregister removes the token
// Sessions, tracking id changes and app events are answered {} and kept in BackendStub.requests.
package com.pribelix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CoreBackend {

    private CoreBackend() {
    }

    static {
        BackendStub.register("/config", (stub, req) -> {
            // /config/application/android/<appKey>
            String[] s = req.segments();
            Object config = s.length == 4 ? stub.store.get("config:" + s[3]) : null;
            return config == null ? BackendStub.Reply.status(404) : BackendStub.Reply.ok(config);
        });
        BackendStub.Handler accept = (stub, req) -> "POST".equals(req.method)
                ? BackendStub.Reply.ok(new JSONObject()) : BackendStub.Reply.status(405);
        BackendStub.register("/0.8/session", accept);
        BackendStub.register("/0.8/session/end", accept);
        BackendStub.register("/0.8/session/tracking_id", accept);
        BackendStub.register("/0.8/register_app_event", accept);
        BackendStub.register("/v1/device", (stub, req) -> {
            JSONObject body = req.json();
            Map<String, JSONObject> devices = map(stub, "devices:" + body.getString("appkey"));
            if ("register".equals(body.optString("type"))) {
                devices.remove(body.optString("old_devicetoken"));
                devices.put(body.getString("devicetoken"), body);
            } else {
                devices.remove(body.optString("devicetoken"));
            }
            return BackendStub.Reply.ok(new JSONObject());
        });
        BackendStub.register("/message/analytics", (stub, req) -> {
            Object answer = stub.store.get("splittest:" + req.json().optString("campaigntoken"));
            return BackendStub.Reply.ok(answer == null ? new JSONObject() : answer);
        });
        BackendStub.register("/tagsapi/api/apps", (stub, req) -> {
            // POST /<appKey>/tracking/<trackingId>, one tag or a batch under "tags"
            String[] s = req.segments();
            Map<String, String> tags = map(stub, "tags:" + s[0] + ":" + s[2]);
            JSONObject body = req.json();
            JSONArray batch = body.optJSONArray("tags");
            if (batch == null) {
                tags.put(body.getString("name"), body.getString("value"));
            } else {
                for (int i = 0; i < batch.length(); i++) {
                    tags.put(batch.getJSONObject(i).getString("name"), batch.getJSONObject(i).getString("value"));
                }
            }
            return BackendStub.Reply.ok(new JSONObject());
        });
        BackendStub.register("/tags/api", (stub, req) -> {
            // /apps/<appKey>/tracking/<trackingId>/tag/<name or *>
            String[] s = req.segments();
            Map<String, String> tags = map(stub, "tags:" + s[1] + ":" + s[3]);
            if ("DELETE".equals(req.method)) {
                tags.clear();
                return BackendStub.Reply.ok(new JSONObject());
            }
            String value = tags.get(s[5]);
            return value == null ? BackendStub.Reply.status(404) : BackendStub.Reply.ok(new JSONObject().put("value", value));
        });
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(BackendStub stub, String key) {
        return (Map<String, V>) stub.store.computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }
}
