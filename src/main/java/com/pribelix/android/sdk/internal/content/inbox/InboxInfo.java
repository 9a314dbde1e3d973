/*
 * Persists the inbox as one JSON array string in private shared preferences. Every method reads
 * that string afresh and writes the whole array back, so this object caches no messages. store
 * merges a sync into the array using the sync date held in Settings, markRead sets one read flag,
 * and getAll rebuilds and sorts InboxMessage objects from the string.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelix.android.sdk.inbox.InboxMessage;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The device's copy of the rich inbox: the synced messages with their read status, kept in
 * preferences so that both outlive this object and the process.
 */
public class InboxInfo {

    /**
     * Changing either name leaves inbox data saved under the old one unread.
     */
    private static final String PREFERENCE_NAME = "OL_INBOX_PREFERENCES";
    private static final String MESSAGES_KEY = "OL_INBOX_MESSAGES";

    private SharedPreferences preferences;
    private Settings settings;

    @Inject
    public InboxInfo(Context context, Settings settings) {
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.settings = settings;
    }

    /**
     * Newest first.
     */
    public List<InboxMessage> getAll() {
        List<InboxMessage> messages = new ArrayList<>();
        try {
            // A missing key gives an empty array, so a fresh install yields an empty list.
            JSONArray stored = new JSONArray(preferences.getString(MESSAGES_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                messages.add(new InboxMessage(stored.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A parse failure is logged and whatever was read before it is still returned, so a
            // corrupt store gives an empty or partial list rather than an exception.
            Logger.e("PribeLix: Stored inbox messages unreadable", e);
        }
        Collections.sort(messages, new Comparator<InboxMessage>() {
            @Override
            public int compare(InboxMessage a, InboxMessage b) {
                // Compares b with a to sort newest first. Example: created times 100 and 200 put
                // 200 first; equal times keep their stored order, since Collections.sort is
                // stable.
                return Long.compare(b.getCreatedAt(), a.getCreatedAt());
            }
        });
        return messages;
    }

    /**
     * Keeps a sync's messages and records its date. With no sync date, or one back at the epoch
     * (the tracking id changed), the sync brought the whole mailbox and replaces the held one;
     * otherwise messages are added or updated by id. A message read here stays read.
     */
    public void store(List<InboxMessage> fetched, Date syncDate) {
        // LinkedHashMap keeps the stored order for existing ids and appends new ones; getAll sorts
        // again on the next read.
        Map<Long, InboxMessage> byId = new LinkedHashMap<>();
        // Read ids are collected before any clear, so a full replacement still keeps the read
        // flags of messages that come back.
        Set<Long> readIds = new HashSet<>();
        for (InboxMessage message : getAll()) {
            byId.put(message.getMessageId(), message);
            if (message.isReadStatus()) {
                readIds.add(message.getMessageId());
            }
        }
        Date lastSync = settings.getInboxSyncDate();
        // Example: on the first sync there is no date, so the held messages are cleared; after a
        // reset to 0 they are cleared too; a date of 1000 keeps them and merges.
        if (lastSync == null || lastSync.getTime() == 0) {
            byId.clear();
        }
        for (InboxMessage message : fetched) {
            // Overrides any read flag in the fetched JSON, so a message is read only if it was
            // read on the device. Example: id 7, held and read, comes back read; a new id 8 comes
            // in unread.
            message.setReadStatus(readIds.contains(message.getMessageId()));
            byId.put(message.getMessageId(), message);
        }
        save(byId.values());
        // Written after the messages and set to the date taken before the request, so the next
        // since value also covers messages created while this request ran.
        settings.setInboxSyncDate(syncDate);
    }

    public void markRead(long messageId) {
        // Works on a freshly read copy; an unknown id changes nothing, but the list is still
        // written back.
        List<InboxMessage> messages = getAll();
        for (InboxMessage message : messages) {
            if (message.getMessageId() == messageId) {
                message.setReadStatus(true);
            }
        }
        save(messages);
    }

    private void save(Collection<InboxMessage> messages) {
        JSONArray stored = new JSONArray();
        for (InboxMessage message : messages) {
            stored.put(message.toJSON());
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getAll right after this sees the new array.
        preferences.edit().putString(MESSAGES_KEY, stored.toString()).apply();
    }
}
