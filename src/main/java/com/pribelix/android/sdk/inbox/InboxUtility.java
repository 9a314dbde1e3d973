/*
 * Public entry to the rich inbox. getMessagesFromPribeLix waits for the config, checks the inbox
 * flag, fetches new messages through InboxService, merges them into InboxInfo and returns the full
 * stored list. openMessage and getUnreadCount work only on the stored copy, so they need no
 * network and reflect whatever the last merge saved. InboxInfo is the state all the methods share.
 */
package com.pribelix.android.sdk.inbox;

import android.content.Context;

import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.inbox.InboxInfo;
import com.pribelix.android.sdk.internal.content.inbox.InboxService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.event.EventService;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;

/**
 * The rich inbox: syncs the mailbox when the config enables it, and keeps what was read.
 */
@Singleton
public class InboxUtility {
    private Context context;
    private InboxInfo inboxInfo;
    private Settings settings;
    private InboxService inboxService;
    private ConfigService configService;
    private EventService eventService;

    @Inject
    public InboxUtility(Context context, InboxInfo inboxInfo, Settings settings, InboxService inboxService,
                        ConfigService configService, EventService eventService) {
        this.context = context;
        this.inboxInfo = inboxInfo;
        this.settings = settings;
        this.inboxService = inboxService;
        this.configService = configService;
        this.eventService = eventService;
    }

    /**
     * Waits for the config, then syncs if it enables rich_inbox. On success the handler gets all
     * held messages, newest first. The sync date is taken before the request, so a message created
     * while it runs comes again with the next sync.
     */
    public void getMessagesFromPribeLix(final InboxMessagesResponseHandler handler) {
        // All work happens inside the config completion callback, so the handler is called only
        // after the config service reports a status, whatever that status is.
        configService.waitForConfigToLoad(new ConfigService.ConfigCompletionHandler() {
            @Override
            public void completedWithStatus(ConfigService.ConfigCompletionStatus status) {
                boolean enabled = false;
                // serviceEnabled throws when the config has no services section; that case is
                // logged and treated as disabled.
                try {
                    enabled = configService.serviceEnabled(ConfigService.ConfigServiceType.INBOX);
                } catch (JSONException e) {
                    Logger.e("PribeLix: Config has no services", e);
                }
                if (!enabled) {
                    // The status is included so the caller can see which config outcome led to the
                    // refusal.
                    handler.onFailure("Rich inbox is not enabled in the config (" + status + ")");
                    return;
                }
                final Date syncDate = new Date();
                inboxService.getMessages(new InboxMessagesResponseHandler() {
                    @Override
                    public void onSuccess(List<InboxMessage> messages) {
                        // The merge runs before the handler does, so the handler gets the whole
                        // stored list, with earlier messages and their restored read flags, not
                        // just the new batch.
                        inboxInfo.store(messages, syncDate);
                        handler.onSuccess(inboxInfo.getAll());
                    }

                    @Override
                    public void onFailure(String message) {
                        handler.onFailure(message);
                    }
                });
            }
        });
    }

    public List<InboxMessage> getAll() {
        return inboxInfo.getAll();
    }

    /**
     * Marks the message read on the device and registers an Open event under its pHash.
     */
    public void openMessage(InboxMessage message) {
        // The flag is set both on this object and in storage, because getAll builds new objects
        // from preferences and would not see a change made only here.
        message.setReadStatus(true);
        inboxInfo.markRead(message.getMessageId());
        // Sends the event name Open with an empty second argument; a message without a phash
        // passes null here.
        eventService.registerAppEvent("Open", "", message.getPhash());
    }

    /**
     * Counts the stored list only, so messages not yet synced are left out; an empty store gives
     * 0.
     */
    public int getUnreadCount() {
        int unread = 0;
        for (InboxMessage message : inboxInfo.getAll()) {
            if (!message.isReadStatus()) {
                unread++;
            }
        }
        return unread;
    }
}
