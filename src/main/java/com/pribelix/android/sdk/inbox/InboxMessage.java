/*
 * Wraps the JSON object of one inbox message and reads each field by key on every call, so the
 * getters always reflect the current object. setReadStatus writes into that same object, and
 * toJSON returns it unchanged. InboxInfo saves that object, so a changed read flag persists once
 * the message is saved.
 */
package com.pribelix.android.sdk.inbox;

import org.json.JSONObject;

/**
 * One rich inbox message as the mailbox sends it, plus its read status, which only the device
 * keeps. A field the mailbox left out reads as null.
 */
public class InboxMessage {

    /**
     * Shared, not copied: changes made through setReadStatus are visible to anyone holding the
     * object returned by toJSON.
     */
    private final JSONObject json;

    public InboxMessage(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSON() {
        return json;
    }

    private String string(String key) {
        // isNull is true for a missing key and for JSON null, so both give null rather than
        // whatever optString would return.
        return json.isNull(key) ? null : json.optString(key);
    }

    public long getMessageId() {
        // A missing or non-numeric msgId reads as 0, so such messages all share id 0 when keyed by
        // id.
        return json.optLong("msgId");
    }

    public String getSubjectLine() {
        return string("sline");
    }

    public String getContentHtml() {
        return string("content");
    }

    public String getCtaButtonText() {
        return string("blbl");
    }

    public String getCtaButtonUrl() {
        return string("burl");
    }

    public String getCardImageUrl() {
        return string("card_url");
    }

    public String getCardBackgroundColour() {
        return string("bg_color");
    }

    public String getCardForegroundColour() {
        return string("fg_color");
    }

    public String getPhash() {
        return string("phash");
    }

    /**
     * Epoch milliseconds, or null when the message doesn't expire.
     */
    public Long getExpiry() {
        // Checked with isNull first, because optLong alone would turn a missing end into 0.
        return json.isNull("end") ? null : json.optLong("end");
    }

    /**
     * Epoch milliseconds.
     */
    public long getCreatedAt() {
        // A missing created value reads as 0, which places such messages last in InboxInfo.getAll.
        return json.optLong("created");
    }

    public JSONObject getMetadata() {
        return json.optJSONObject("metadata");
    }

    public boolean isReadStatus() {
        // A message with no read flag counts as unread.
        return json.optBoolean("read");
    }

    public void setReadStatus(boolean readStatus) {
        try {
            json.put("read", readStatus);
        } catch (org.json.JSONException ignored) {
            // a boolean value is always accepted
        }
    }
}
