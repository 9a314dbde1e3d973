/*
 * Callback pair for a mailbox sync; each request made by the shown callers ends in exactly one of
 * these two calls.
 */
package com.pribelix.android.sdk.inbox;

import java.util.List;

/**
 * Answer of a mailbox sync: all messages held after it, or why it failed.
 */
public interface InboxMessagesResponseHandler {
    void onSuccess(List<InboxMessage> messages);

    void onFailure(String message);
}
