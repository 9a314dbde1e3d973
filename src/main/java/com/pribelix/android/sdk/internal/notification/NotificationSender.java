/*
 * Builds and posts a system notification from one of three sources: a job's
 * PersistableBundleCompat, a Firebase RemoteMessage data map, or a geo JSON object. Each public
 * overload pulls out the text and phash, turns the metadata into a Bundle through
 * MetadataBundleMapper, and passes everything to the private sendNotification. That method sets
 * title, icon and channel from Settings, optionally a raw-resource sound and a big picture
 * downloaded through HttpClient, then attaches a PendingIntent to the chosen activity carrying "p"
 * and all metadata as extras. The notification id comes from settings.getNextNotificationId() and
 * also serves as the PendingIntent request code.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.firebase.messaging.RemoteMessage;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSender {
    /**
     * Data-map key for remote pushes; a missing key gives empty text.
     */
    public static final String REMOTE_PUSH_KEY_NOTIFICATION_TEXT = "payload";
    public static final String GEO_KEY_NOTIFICATION_TEXT = "pushtext";
    /**
     * Geo key whose value is URI-encoded JSON metadata, decoded before parsing.
     */
    public static final String GEO_KEY_METADATA = "messagecontent";
    public static final String GEO_KEY_PHASH = "phash";
    /**
     * The sound value names a raw resource, and big_picture holds an image URL; both are read from
     * the metadata bundle.
     */
    public static final String METADATA_KEY_SOUND = "sound";
    public static final String METADATA_KEY_BIG_PICTURE = "big_picture";

    private Context context;
    private Settings settings;
    private HttpClient httpClient;
    /**
     * May be null; checked only at the final notify, after the whole notification has been built.
     */
    private NotificationManager notificationManager;
    private Utils utils;
    /**
     * Its notificationActivity is the default tap target when no class name is given or the given
     * one fails to load.
     */
    private Options options;

    @Inject
    public NotificationSender(Context context,
                              Settings settings,
                              HttpClient httpClient,
                              @Nullable NotificationManager notificationManager,
                              Utils utils,
                              Options options) {
        this.context = context;
        this.settings = settings;
        this.httpClient = httpClient;
        this.notificationManager = notificationManager;
        this.utils = utils;
        this.options = options;
    }

    public void sendNotification(@NonNull String text,
                                 @NonNull PersistableBundleCompat metadata,
                                 @NonNull String phash,
                                 @Nullable String notificationActivity) {
        Bundle metadataBundle = MetadataBundleMapper.getBundle(metadata);
        sendNotification(text, metadataBundle, phash, notificationActivity);
    }

    public void sendNotification(RemoteMessage message) {
        Map<String, String> messageData = message.getData();

        // For data {"payload":"Hi","p":"x"}, text is "Hi" and phash is "x"; missing keys give "".
        // The whole map, including these two keys, is also copied into the metadata extras.
        String text = (messageData.containsKey(REMOTE_PUSH_KEY_NOTIFICATION_TEXT) ?
                messageData.get(REMOTE_PUSH_KEY_NOTIFICATION_TEXT) : "");
        String phash = (messageData.containsKey("p") ?
                messageData.get("p") : "");
        Bundle metadataBundle = MetadataBundleMapper.getBundle(messageData);
        sendNotification(text, metadataBundle, phash, null);
    }

    public void sendNotification(JSONObject geoData) throws JSONException {
        // optString returns "" for a missing key, so the text and phash are never null.
        String text = geoData.optString(GEO_KEY_NOTIFICATION_TEXT);
        String phash = geoData.optString(GEO_KEY_PHASH);

        // A missing messagecontent gives "", which MetadataBundleMapper maps to an empty bundle;
        // malformed JSON throws JSONException to the caller.
        Bundle messageContent = MetadataBundleMapper.getBundle(Uri.decode(geoData.optString(GEO_KEY_METADATA)));
        sendNotification(text, messageContent, phash, null);
    }

    private void sendNotification(@NonNull String text,
                                  @NonNull Bundle metadataBundle,
                                  @NonNull String phash,
                                  @Nullable String notificationActivity) {
        // BigTextStyle lets long text expand; it is replaced further down when a big picture
        // loads.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, settings.getNotificationChannelId())
                .setContentTitle(settings.getAppName())
                .setContentText(text)
                .setSmallIcon(settings.getAppIcon())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(settings.getAppName()).bigText(text));

        // White, which is also what an unset color reads as, keeps the system default.
        int backgroundColor = settings.getIconBackgroundColor();
        if (backgroundColor != Color.WHITE) {
            builder.setColor(backgroundColor);
        }

        int defaults = NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                | NotificationCompat.DEFAULT_LIGHTS;
        // When a custom sound is set, DEFAULT_SOUND is dropped from the defaults so the sound set
        // on the builder is used instead of the default one.
        if (setCustomNotificationSound(builder, metadataBundle)) {
            defaults = NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS;
        }

        builder.setDefaults(defaults);

        String bigPictureUrl = metadataBundle.getString(METADATA_KEY_BIG_PICTURE);

        // The image is downloaded within this call, so the caller waits for it; an IOException is
        // logged and the text style is kept.
        if (bigPictureUrl != null && !bigPictureUrl.isEmpty()) {
            try {
                Bitmap icon = httpClient.loadBitmap(bigPictureUrl);

                NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                bigPicture.setBigContentTitle(settings.getAppName());
                bigPicture.bigPicture(icon);
                bigPicture.setSummaryText(text);
                builder.setStyle(bigPicture);
            } catch (IOException exc) {
                Logger.e("Failed to load image for BigPicture style notification", exc);
            }
        }
        Class<?> activityClass = options.notificationActivity;
        // Only the job-bundle overload passes a class name; a name that fails to load falls back
        // to options.notificationActivity.
        if (notificationActivity != null) {
            try {
                activityClass = Class.forName(notificationActivity);
            } catch (ClassNotFoundException exc) {
                Logger.e("Could not find class " + notificationActivity + " that was provided as the notification activity. Using default class " + activityClass + " instead.", exc);
            }

        }

        Intent intent = new Intent(context, activityClass);
        intent.putExtra("p", phash);
        // putExtras runs after putExtra, so a "p" entry in the metadata replaces the phash extra.
        intent.putExtras(metadataBundle);

        // The same id is the PendingIntent request code; distinct ids keep each notification from
        // reusing another one's PendingIntent and its extras.
        int notificationId = settings.getNextNotificationId();
        builder.setContentIntent(utils.getPendingIntentActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE));

        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        } else {
            Logger.e("Could not deliver notification because the NotificationManager was null!");
        }
    }

    /**
     * Sets a custom notification sound for this notification based on a given sound metadata key.
     * If the corresponding sound resource file is not found in the main app package or if the metadata key is invalid,
     * then nothing will happen.
     *
     * @param builder  The builder to perform the operation on.
     * @param metadata The bundle containing the metadata attached to the message payload.
     * @return Whether or not a custom notification sound has been set.
     */
    private boolean setCustomNotificationSound(NotificationCompat.Builder builder, Bundle metadata) {
        String soundMetadataKey = metadata.getString(METADATA_KEY_SOUND);
        if (soundMetadataKey != null && !soundMetadataKey.isEmpty()) {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no match is found; the name is given without a file
            // extension, e.g. "chime" for res/raw/chime.
            int soundResourceId = resources.getIdentifier(
                    soundMetadataKey,
                    "raw",
                    context.getPackageName());
            if (soundResourceId > 0) {
                Uri uri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(resources.getResourcePackageName(soundResourceId))
                        .appendPath(resources.getResourceTypeName(soundResourceId))
                        .appendPath(resources.getResourceEntryName(soundResourceId))
                        .build();
                Logger.d("Setting notification sound resource URI: " + uri);
                builder.setSound(uri);
                return true;
            } else {
                Logger.e("Could not find notification sound resource with name: " + soundMetadataKey);
                return false;
            }
        }
        return false;
    }
}
