/*
 * Static helpers used across the library: restoring and hashing dashless UUID strings, parsing
 * ints with a fallback, searching int arrays, generating dashless random IDs, truncating a
 * Calendar to midnight, checking connectivity and copying text to the clipboard. The regex pattern
 * and the UUID generator are created lazily on first use and then kept in static fields.
 */
package me.lormerex.minecraftserverstatuslib.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Pattern;

public final class CommonUtils {

    /**
     * Pattern and replacement: groups of 8, 4, 4, 4 and 12 word characters are rejoined with
     * dashes in the standard UUID layout.
     */
    private static final String[] uuidRegex = {"(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"};
    private static Pattern uuidPattern;
    private static ObjectIdGenerators.UUIDGenerator uuidGenerator;

    /**
     * A 32-character dashless UUID, such as one from generateId, gets its dashes back before
     * parsing; an already dashed string has no 32-character run to match, passes through unchanged
     * and still parses. Text that UUID.fromString rejects throws IllegalArgumentException.
     */
    public static int uuidHash(String uuid) {
        if (uuidPattern == null) {
            uuidPattern = Pattern.compile(uuidRegex[0]);
        }

        UUID realUUID = UUID.fromString(uuidPattern.matcher(uuid).replaceAll(uuidRegex[1]));
        return realUUID.hashCode();
    }

    /**
     * Null, non-numeric or out-of-range text makes parseInt throw NumberFormatException and the
     * default stays; e.g. "12a" with default 5 gives 5.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        int value = defaultValue;

        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // ignore
        }

        return value;
    }

    /**
     * Linear search for the first match; a null array or no match gives -1.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }

        return -1;
    }

    private static ObjectIdGenerators.UUIDGenerator getUuidGenerator() {
        if (uuidGenerator == null) {
            uuidGenerator = new ObjectIdGenerators.UUIDGenerator();
        }

        return uuidGenerator;
    }

    /**
     * The generated UUID is turned into text and its dashes removed, giving 32 hex characters that
     * uuidHash can parse again.
     */
    public static String generateId(Object id) {
        // replace all dashes
        return getUuidGenerator().generateId(id).toString().replaceAll("-", "");
    }

    /**
     * Changes the calendar in place to the start of its current day; date fields are left as they
     * are.
     */
    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
            getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; a connection still being set up counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @SuppressWarnings("deprecation")
    public static boolean copyToClipboard(Context context, String text) {
        boolean success = false;

        try {
            // Below API 11 only the older text clipboard exists; newer versions go through
            // setClipboardPrimaryClip, which holds the newer classes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.
                        getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                setClipboardPrimaryClip(context, text);
            }

            // Reached only when nothing threw, so false means the copy failed and its cause was
            // printed.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setClipboardPrimaryClip(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text/plain", text);
        clipboard.setPrimaryClip(clip);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    private CommonUtils() {
    }

}
