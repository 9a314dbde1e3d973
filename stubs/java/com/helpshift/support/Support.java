package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.helpshift.Core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Helpshift's support screens (no Helpshift servers here). Once installed, the
 * conversation and FAQ screens are started as intents, ACTION_CONVERSATION and ACTION_FAQS,
 * carrying the config as extras (the metadata map as a copy); opening the conversation reads the
 * agents' replies, so the unread count goes back to 0. Before a good install nothing opens.
 */
public final class Support implements Core.ApiProvider {
    public static final String ACTION_CONVERSATION = "com.helpshift.support.CONVERSATION";
    public static final String ACTION_FAQS = "com.helpshift.support.FAQS";

    private static final Support instance = new Support();
    private static int unread;

    public static Support getInstance() {
        return instance;
    }

    public static synchronized int getNotificationCount() {
        return unread;
    }

    public static synchronized void addUnread() {
        unread++;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        if (open(activity, ACTION_CONVERSATION, config)) {
            synchronized (Support.class) {
                unread = 0;
            }
        }
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        open(activity, ACTION_FAQS, config);
    }

    private static boolean open(Activity activity, String action, Map<String, Object> config) {
        if (!Core.isInstalled()) {
            Core.log("not installed: " + action);
            return false;
        }
        Bundle extras = new Bundle();
        for (Map.Entry<String, Object> e : config.entrySet()) {
            Object v = e.getValue();
            extras.putSerializable(e.getKey(), v instanceof Map ? new HashMap<Object, Object>((Map<?, ?>) v) : (Serializable) v);
        }
        activity.startActivity(new Intent(action).putExtras(extras));
        Core.log("open " + action);
        return true;
    }
}
