/*
 * Bundles three strings of a split test: the constructor stores phash and content unchanged and
 * URL-decodes only the notification text, and the getters hand back the stored values.
 */
package com.pribelix.android.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the phash, the URL-decoded notification text and the content of a split test.
 */
public class SplitTestReturnObject {

    private String phash = "";
    private String notificationText = "";
    private String content = "";

    public SplitTestReturnObject(String phash, String notificationText, String content) {
        this.phash = phash;
        try {
            // Form decoding turns '+' into a space and %XX into bytes read as UTF-8, so
            // "Hi+there%21" becomes "Hi there!"; if the exception is caught, the field keeps its
            // "" default.
            this.notificationText = URLDecoder.decode(notificationText, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(SplitTestReturnObject.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.content = content;
    }

    public String getPhash() {
        return phash;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getContent() {
        return content;
    }
}
