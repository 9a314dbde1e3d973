/*
 * Key-value view of a local notification's metadata, filled only with string entries through
 * putString.
 */
package com.pribelix.android.sdk;

/**
 * Metadata carried by a local notification into its intent extras. Made by
 * PribeLix.createLocalNotificationMetadataBundle().
 */
public interface LocalNotificationMetadataBundle {

    void putString(String key, String value);
}
