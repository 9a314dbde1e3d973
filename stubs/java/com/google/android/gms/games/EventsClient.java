package com.google.android.gms.games;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games' events client (no Play Games servers here): keeps each account's event
 * totals in memory and writes each increment to the log under the tag "PlayGamesEvents" as
 * `account event +n = total`.
 */
public class EventsClient {
    private static final Map<String, Long> totals = new HashMap<String, Long>();
    private final String accountId;

    EventsClient(String accountId) {
        this.accountId = accountId;
    }

    public void increment(String eventId, int incrementAmount) {
        long total;
        synchronized (totals) {
            String key = accountId + "/" + eventId;
            Long old = totals.get(key);
            total = (old == null ? 0 : old) + incrementAmount;
            totals.put(key, total);
        }
        Log.i("PlayGamesEvents", accountId + " " + eventId + " +" + incrementAmount + " = " + total);
    }
}
