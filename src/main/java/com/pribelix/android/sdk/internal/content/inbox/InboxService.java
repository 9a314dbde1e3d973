/*
 * Makes one GET against the inbox endpoint for the configured app key and tracking id and turns
 * the JSON answer into InboxMessage objects. It only reads the sync date from Settings to build
 * the since parameter; storing the messages and moving the date on is left to the caller, which
 * InboxUtility does through InboxInfo. Every outcome, including a request that can't be started,
 * ends in exactly one handler call.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import com.pribelix.android.sdk.inbox.InboxMessage;
import com.pribelix.android.sdk.inbox.InboxMessagesResponseHandler;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpJSONResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the mailbox of this tracking id for its messages.
 */
public class InboxService {
    private HttpClient httpClient;
    private PayloadBuilder payloadBuilder;
    private Settings settings;

    @Inject
    public InboxService(HttpClient httpClient, PayloadBuilder payloadBuilder, Settings settings) {
        this.httpClient = httpClient;
        this.payloadBuilder = payloadBuilder;
        this.settings = settings;
    }

    /**
     * Hands back the messages created since the inbox sync date (all of them when there is none).
     */
    public void getMessages(final InboxMessagesResponseHandler handler) {
        Map<Object, Object> queryParams = new HashMap<Object, Object>();
        payloadBuilder.insertAppKeyAndTrackingId(queryParams);
        payloadBuilder.insertTimezone(queryParams);
        Date syncDate = settings.getInboxSyncDate();
        // With no sync date, since is left out and the whole mailbox is requested. A date at the
        // epoch sends 0, which InboxInfo also treats as a full refresh.
        if (syncDate != null) {
            queryParams.put("since", syncDate.getTime());
        }
        try {
            String url = PribelixEndpoints.getInboxGetMessageUrl(settings.getAppKey(), settings.getTrackingId());
            httpClient.httpGet(url, queryParams, new HttpJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject response) {
                    List<InboxMessage> messages = new ArrayList<>();
                    // A missing or non-array messages key yields an empty list, which still counts
                    // as success.
                    JSONArray received = response.optJSONArray("messages");
                    for (int i = 0; received != null && i < received.length(); i++) {
                        JSONObject message = received.optJSONObject(i);
                        // Entries that are not objects are skipped rather than failing the sync.
                        if (message != null) {
                            messages.add(new InboxMessage(message));
                        }
                    }
                    handler.onSuccess(messages);
                }

                @Override
                public void onJsonException(JSONException exception) {
                    // Each failure path adds its own prefix, so the caller's message shows whether
                    // parsing, the connection or the server failed.
                    handler.onFailure("Malformed mailbox answer: " + exception.getMessage());
                }

                @Override
                public void onFailure(IOException exception) {
                    handler.onFailure("Mailbox not reached: " + exception.getMessage());
                }

                @Override
                public void onError(String text, int httpCode) {
                    // Example: a 500 with body "oops" becomes "Mailbox error 500: oops".
                    handler.onFailure("Mailbox error " + httpCode + ": " + text);
                }
            });
        } catch (IOException e) {
            // Reached when getInboxGetMessageUrl or httpGet throws IOException before any answer
            // arrives; the handler still gets a single failure.
            handler.onFailure(e.toString());
        }
    }
}
