/*
 * Maps between update intervals in milliseconds, their positions in an integer array resource and
 * readable labels. The array and the labels built from it are loaded once into static fields.
 * Index 5 serves as the default both for getDefaultInterval and when a given interval is not in
 * the array.
 */
package me.lormerex.minecraftserverstatuslib.util;

import android.content.Context;
import android.content.res.Resources;

import me.lormerex.minecraftserverstatuslib.ArrayResources;
import me.lormerex.minecraftserverstatuslib.PluralResources;
import me.lormerex.minecraftserverstatuslib.StringResources;

public final class UpdateIntervals {

    private static int[] intervals;
    private static String[] labels;

    public static int getInterval(Context context, int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return getIntervals(context)[index];
    }

    private static String formatInterval(Resources resources, int interval) {
        // -1 shows the "never" text; otherwise the largest whole unit is used, truncating:
        // 90000000 ms is 25 hours and shows as 1 day, 5400000 ms as 1 hour.
        if (interval == -1) {
            return resources.getString(StringResources.interval_never);
        } else if (interval >= 86400000) {
            int days = interval / 86400000;
            return resources.getQuantityString(PluralResources.interval_day, days, days);
        } else if (interval >= 3600000) {
            int hours = interval / 3600000;
            return resources.getQuantityString(PluralResources.interval_hour, hours, hours);
        } else {
            int minutes = interval / 60000;
            return resources.getQuantityString(PluralResources.interval_minute, minutes, minutes);
        }
    }

    public static String getIntervalLabel(Context context, int index) {
        return getIntervalLabels(context)[index];
    }

    public static String[] getIntervalLabels(Context context) {
        // Labels are built once, in the locale of the first call, and reused afterwards.
        if (labels == null) {
            Resources resources = context.getResources();
            int[] intervals = getIntervals(context);
            labels = new String[intervals.length];

            for (int i = 0; i < intervals.length; i++) {
                labels[i] = formatInterval(resources, intervals[i]);
            }
        }

        return labels;
    }

    public static int getIntervalIndex(Context context, int interval) {
        int index = CommonUtils.indexOf(getIntervals(context), interval);
        // An interval not in the array falls back to index 5, the same entry getDefaultInterval
        // returns.
        return index == -1 ? 5 : index;
    }

    public static int getDefaultInterval(Context context) {
        return getInterval(context, 5);
    }

    private static int[] getIntervals(Context context) {
        if (intervals == null) {
            intervals = context.getResources().getIntArray(ArrayResources.update_intervals);
        }

        return intervals;
    }

    public static String getLabelForInterval(Context context, int interval) {
        // An unknown interval thus shows the default's label instead of failing.
        return getIntervalLabel(context, getIntervalIndex(context, interval));
    }

}
