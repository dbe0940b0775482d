/*
 * Provides hex and hash helpers, plus a one-time migration of stored key strings from the older
 * hex form. The old conversion, bytesToHex with the flag set, goes through BigInteger, which
 * writes a signed number without leading zeros. A 32-byte key can therefore be saved as a shorter
 * string or with a minus sign. migrateToNewAlgorithm reads the local, encryption and HMAC keys
 * from KeyStorage, rebuilds each as exactly 32 bytes and rewrites it as fixed-width uppercase hex.
 * A preference flag keeps the migration to a single run.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.logging.DebugLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class EncryptionUtils {

    final static private String TAG = "Encryption Util";
    final static private char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes());
            byte[] digested = digest.digest();

            StringBuilder sb = new StringBuilder();

            // %02x yields two lowercase digits per byte, so the result is always 64 characters.
            // bytesToHex, by contrast, writes uppercase.
            for (byte aDigested : digested) sb.append(String.format("%02x", aDigested));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // "" is returned only if the platform lacks SHA-256.
            return "";
        }
    }

    public static String keyToHex(SecretKey key) {
        return key == null ? null : EncryptionUtils.bytesToHex(key.getEncoded(), false);
    }

    public static String bytesToHex(byte[] bytes, boolean isNeedDeprecatedVersion) {
        String hexString;
        if (isNeedDeprecatedVersion) {
            DebugLog.logDebug(TAG, "convertByteArrayToHex by old way");
            // This is a signed conversion: {0x00, 0x0A} gives "a" and {0xFF} gives "-1", so
            // neither the length nor the sign maps back to the byte count.
            hexString = new BigInteger(bytes).toString(16);
        } else {
            DebugLog.logDebug(TAG, "convertByteArrayToHex by new way");
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF makes the byte unsigned, so -1 becomes 255 and is written
                // "FF". For example, {0x0A, 0xFF} gives "0AFF".
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexDigits[v >>> 4];
                hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
            }
            hexString = new String(hexChars);
        }
        return hexString;
    }

    public static void migrateToNewAlgorithm(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        if (prefs.getBoolean("use_new_algorithm", false)) {
            DebugLog.logInfo(TAG, "Already migrated");
        } else {

            AppUtils.markEventsToSend(prefs);

            DebugLog.logInfo(TAG, "Start migration");
            KeyStorage storage = new KeyStorage(prefs);

            String localKey = storage.getKey(KeyStorage.KeyType.LOCAL);
            if (!TextUtils.isEmpty(localKey)) {
                migrateKey(KeyStorage.KeyType.LOCAL, localKey, storage);
            }

            String hmacKey = storage.getKey(KeyStorage.KeyType.HMAC);

            if (!TextUtils.isEmpty(hmacKey)) {
                migrateKey(KeyStorage.KeyType.HMAC, hmacKey, storage);
            }

            String secretKey = storage.getKey(KeyStorage.KeyType.ENCRIPTION);

            if (!TextUtils.isEmpty(secretKey)) {
                migrateKey(KeyStorage.KeyType.ENCRIPTION, secretKey, storage);
            }

            DebugLog.logInfo(TAG, "Migration secret key finished");
            // The flag is set only after all three keys are handled, including removed ones, so a
            // later call just logs and returns.
            prefs.edit().putBoolean("use_new_algorithm", true).apply();
        }
    }

    private static void migrateKey(KeyStorage.KeyType key, String secretKey, KeyStorage storage) {
        DebugLog.logInfo(TAG, "Migration of " + key.toString());
        byte[] linkBytes = hexToBytes(secretKey, true);
        // toByteArray returns the minimal two's-complement form, so shorter arrays are
        // sign-extended back to 32 bytes. The leading fill is 0xFF when the top byte is negative
        // and 0 otherwise; for example, 31 bytes starting with 0x85 get one 0xFF in front.
        if (linkBytes.length < 32) {
            byte[] padded = new byte[32];
            Arrays.fill(padded, 0, 32 - linkBytes.length, linkBytes[0] < 0 ? (byte) 0xFF : (byte) 0);
            System.arraycopy(linkBytes, 0, padded, 32 - linkBytes.length, linkBytes.length);
            linkBytes = padded;
        } else if (linkBytes.length == 33 && linkBytes[0] == 0) {
            linkBytes = Arrays.copyOfRange(linkBytes, 1, 33);
        }
        // Any other length cannot be mapped to a 32-byte key, so the stored entry is deleted
        // rather than kept in the old form.
        if (linkBytes.length != 32) {
            DebugLog.logInfo(TAG, "Migration of failed. Removed key");
            storage.removeKey(key);
        } else {
            storage.setKey(key, bytesToHex(linkBytes, false));
        }
    }

    public static byte[] hexToBytes(String hex, boolean isNeedDeprecatedVersion) {
        byte[] linkBytes;
        if (isNeedDeprecatedVersion) {
            DebugLog.logDebug(TAG, "convertHexToByteArray by old way");
            linkBytes = new BigInteger(hex, 16).toByteArray();
        } else {
            DebugLog.logDebug(TAG, "convertHexToByteArray by new way");
            // Expects an even number of hex digits. An odd length makes charAt(i+1) throw
            // StringIndexOutOfBoundsException.
            int len = hex.length();
            linkBytes = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                linkBytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                        + Character.digit(hex.charAt(i+1), 16));
            }
        }
        return linkBytes;
    }
}
