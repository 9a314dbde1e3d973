package com.helpshift;

import android.content.Context;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

/**
 * Stand-in for Helpshift's core (no Helpshift servers here). install needs init first and a
 * non-blank API key, domain and app id without spaces; otherwise it throws and the SDK stays
 * uninstalled. A push whose "origin" is "helpshift" is an agent reply: it raises the unread count.
 */
public final class Core {
    public interface ApiProvider {
    }

    private static ApiProvider provider;
    private static boolean installed;
    private static boolean logging;

    public static void init(ApiProvider apiProvider) {
        provider = apiProvider;
    }

    public static void install(Context context, String apiKey, String domain, String appId, InstallConfig config)
            throws InstallException {
        installed = false;
        if (provider == null) {
            throw new InstallException("init not called");
        }
        for (String credential : new String[] {apiKey, domain, appId}) {
            if (credential == null || credential.trim().isEmpty() || credential.contains(" ")) {
                throw new InstallException("invalid credential: " + credential);
            }
        }
        logging = config.enableLogging;
        installed = true;
        log("installed " + domain + " " + appId);
    }

    public static boolean isInstalled() {
        return installed;
    }

    public static void handlePush(Context context, Map<String, String> data) {
        // No notification is shown here; Helpshift's handlePush posts one for the reply.
        if ("helpshift".equals(data.get("origin"))) {
            Support.addUnread();
        }
    }

    public static void log(String message) {
        if (logging) {
            Log.i("Helpshift", message);
        }
    }
}
