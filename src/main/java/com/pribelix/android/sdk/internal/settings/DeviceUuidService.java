/*
 * Produces a 32-character hexadecimal device identifier. The preferred path hashes the app key
 * joined to the Android secure ID with MD5 and returns lowercase hex. If that path fails, it
 * yields an empty string, and the entry point falls back to an MD5 of a digit string built from
 * Build field lengths, returned in uppercase.
 */
package com.pribelix.android.sdk.internal.settings;

import android.content.Context;
import android.os.Build;
import android.provider.Settings.Secure;

import com.pribelix.android.sdk.internal.log.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUuidService {

    /**
     * Tries the secure-ID hash first. The 32-character check works because that path returns
     * either a full MD5 hex string or "" on failure, so any shorter result triggers the
     * Build-based fallback, which may itself return null.
     */
    public static String generateHashDeviceUUID(String appKey, Context context, Settings settings) {
        String deviceUUID = generateDeviceUUIDUsingSecureAndroidId(appKey, context, settings);
        if (deviceUUID.length() < 32) {
            deviceUUID = generateDeviceUUIDUsingBuildClass();
        }
        return deviceUUID;
    }

    /**
     * Generates a 32 character device identifier by hashing values taken from the Build class.
     *
     * @return Device Id, or null if it could not be generated
     */
    private static String generateDeviceUUIDUsingBuildClass() {
        Logger.d("PribeLix: Generating Device Id Using Build Class");
        String m_szDevIDShort;
        try {

            // Builds "35" followed by one digit per Build field, each digit being the field's
            // length mod 10, for 15 characters in all; for example a BOARD of length 7 contributes
            // '7' and a BRAND of length 12 contributes '2'. A null field throws here, and the
            // outer handler then returns null.
            m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                    + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 digits

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // The string holds only ASCII digits, so its character count equals its byte count
                // and the whole byte array is hashed.
                digest.update(m_szDevIDShort.getBytes(), 0, m_szDevIDShort.length());
                byte[] digestBytes = digest.digest();
                StringBuilder hexDigest = new StringBuilder();
                for (byte raw : digestBytes) {
                    int unsignedByte = raw & 0xff;
                    // Pads values below 0x10 so every byte yields exactly two hex characters, e.g.
                    // 0x0a becomes "0a" rather than "a", keeping the result at 32 characters.
                    if (unsignedByte <= 0x0f) {
                        hexDigest.append("0");
                    }
                    hexDigest.append(Integer.toHexString(unsignedByte));
                }
                String deviceId = hexDigest.toString().toUpperCase();

                Logger.d("PribeLix: Device Id Generated: " + deviceId);
                return deviceId;
            } catch (NoSuchAlgorithmException e) {
                Logger.e("PribeLix: ###ERROR### - Exception Hashing Device Id", e);
            }
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception Generating Device Id: ", e);
        }
        return null;
    }

    /**
     * Any exception, including one from a null ANDROID_ID or from returnMD5Hash, is caught and the
     * method returns "", so the caller's length check picks the fallback.
     */
    private static String generateDeviceUUIDUsingSecureAndroidId(String appKey, Context context, Settings settings) {

        try {
            Logger.d("PribeLix: Using Secure Android Id Method to Generate Device Id");

            String deviceId = Secure.getString(context.getContentResolver(),
                    Secure.ANDROID_ID);

            Logger.d("PribeLix: Secure Android Id:" + deviceId);

            if (deviceId.length() > 0) {

                // Prefixing the app key makes the hash differ per app key on the same device, and
                // lowercasing keeps case differences in the reported ID from changing the result.
                deviceId = appKey + "-" + deviceId.toLowerCase();

                return returnMD5Hash(deviceId);

            } else {
                Logger.d("PribeLix: ###ERROR### - Problem Generating Device Id Using Secure Android Id");
            }
        } catch (Exception ex) {
            Logger.e("PribeLix: ###ERROR### - Exception Generating Device Id Using Secure Android Id", ex);
        }

        return "";
    }

    private static String returnMD5Hash(String string) {
        MessageDigest md = null;
        byte[] bytes;
        try {
            md = MessageDigest.getInstance("MD5");
            bytes = md.digest(string.getBytes());
            // Signum 1 reads the digest as a positive number, but toString(16) drops leading
            // zeros, so a digest starting with byte 0x00 gives fewer than 32 digits until the loop
            // below pads it.
            String m_szUniqueID = new BigInteger(1, bytes).toString(16);
            while (m_szUniqueID.length() < 32) //0 pad it to get up to the 32 characters
            {
                m_szUniqueID = "0" + m_szUniqueID;
            }
            return m_szUniqueID;
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, which the broad catch in
            // generateDeviceUUIDUsingSecureAndroidId turns into an empty result.
            throw new RuntimeException(e);
        }
    }
}
