// Part of the PribeLix backend stand-in (see BackendStub): the interstitial-content and rich-inbox
// services (remote services that can't be reached here). Store keys, put by a test:
//   "interstitial:<appKey>/<placement>"  JSON {html, phash} answered to the placement's POST (none: {})
//   "inbox:<appKey>/<tracking>"          List of message JSON; a mailbox GET answers those created
//                                        after its "since" (epoch ms; all without one) as {messages}
package com.pribelix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InboxBackend {

    static {
        BackendStub.register("/interstitial-content", InboxBackend::interstitial);
        BackendStub.register("/rich", InboxBackend::mailbox);
    }

    private InboxBackend() {
    }

    /** Sets the interstitial the backend answers for this app key and placement id. */
    public static void putInterstitial(BackendStub stub, String appKey, String placement, String html, String phash)
            throws Exception {
        stub.store.put("interstitial:" + appKey + "/" + placement, new JSONObject().put("html", html).put("phash", phash));
    }

    /** Adds a message to a tracking id's mailbox; "created" becomes now when the message has none. */
    @SuppressWarnings("unchecked")
    public static void putInboxMessage(BackendStub stub, String appKey, String trackingId, JSONObject message)
            throws Exception {
        if (!message.has("created")) {
            message.put("created", System.currentTimeMillis());
        }
        Object box = stub.store.get("inbox:" + appKey + "/" + trackingId);
        if (box == null) {
            box = Collections.synchronizedList(new ArrayList<JSONObject>());
            stub.store.put("inbox:" + appKey + "/" + trackingId, box);
        }
        ((List<JSONObject>) box).add(message);
    }

    /** POST {appKey}/{trackingId}/interstitial/{placement} with getContent: the placement's content, or {}. */
    private static BackendStub.Reply interstitial(BackendStub stub, BackendStub.Request request) throws Exception {
        String[] s = request.segments();
        if (!"POST".equals(request.method) || s.length != 4 || !"interstitial".equals(s[2])) {
            return BackendStub.Reply.status(404);
        }
        if (!request.json().optBoolean("getContent")) {
            return BackendStub.Reply.status(400);
        }
        Object content = stub.store.get("interstitial:" + s[0] + "/" + s[3]);
        return BackendStub.Reply.ok(content == null ? new JSONObject() : content);
    }

    /** GET {appKey}/{trackingId}/rich/mailbox[?since=millis]: the messages created after since. */
    @SuppressWarnings("unchecked")
    private static BackendStub.Reply mailbox(BackendStub stub, BackendStub.Request request) throws Exception {
        String[] s = request.segments();
        if (!"GET".equals(request.method) || s.length != 4 || !"rich".equals(s[2]) || !"mailbox".equals(s[3])) {
            return BackendStub.Reply.status(404);
        }
        String since = request.query.get("since");
        long after = since == null ? Long.MIN_VALUE : Long.parseLong(since);
        JSONArray messages = new JSONArray();
        Object box = stub.store.get("inbox:" + s[0] + "/" + s[1]);
        if (box != null) {
            synchronized (box) {
                for (JSONObject message : (List<JSONObject>) box) {
                    if (message.getLong("created") > after) {
                        messages.put(message);
                    }
                }
            }
        }
        return BackendStub.Reply.ok(new JSONObject().put("messages", messages));
    }
}
