package me.lormerex.minecraftserverstatuslib.server;

import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Ping results kept in time order, oldest first, used for averages and the most common error.
 */
public final class PingHistory {

    ArrayList<PingEntry> entries;

    // get average ping over specified period
    public int averagePing(final long fromTime, final long toTime) {
        // -1 means unknown, both for an empty history and for a range with no successful entries.
        if (isEmpty()) {
            return -1; // no entries
        }
        int sum = 0;
        int valid = 0;
        for (PingEntry entry : entries) {
            if (entry.getTime() >= fromTime && entry.getTime() <= toTime && entry.getStatus() == ErrorType.NONE) {
                sum += entry.getLatency();
                valid++;
            }
        }
        // Only NONE entries count, and the average is truncated: latencies 10 and 11 give 10.
        return valid == 0 ? -1 : (int) ((float) sum / valid); // no valid data in specified time -> return unknown
    }

    public ArrayList<PingEntry> getEntries() {
        if (entries == null) {
            entries = new ArrayList<PingEntry>();
        }
        return entries;
    }

    public void addResult(final ServerResponse result) {
        addEntry(new PingEntry(result));
    }

    /**
     * The calendar's local day, counted from the epoch.
     */
    private static long localDay(final Calendar cal) {
        return (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    public void addEntry(final PingEntry newEntry) {
        /*
         * Trim ping history
         * Keep at most 10000 entries
         */
        while (getEntries().size() > 10000) {
            entries.remove(0); // first entry is oldest -> will be removed
        }
        /*
         * Remove old entries
         */
        final Calendar cal = Calendar.getInstance();
        // Compares local calendar days, counted from the epoch so a new year doesn't start them
        // again. With the new entry on day 100, an entry on day 85 (difference 15) is dropped and
        // one on day 86 (14) stays. Stops at the first kept entry, so it relies on oldest-first
        // order.
        while (entries.size() > 0) {
            cal.setTimeInMillis(entries.get(0).getTime()); // first entry
            final long firstDay = localDay(cal);
            cal.setTimeInMillis(newEntry.getTime()); // new entry
            final long newDay = localDay(cal);
            if ((newDay - firstDay) > 14) {
                // entry time difference is more than 14 days -> delete old entry
                entries.remove(0);
            } else {
                break;
            }
        }
        entries.add(newEntry);
        // Re-sorting keeps the list oldest first even when the new entry is not the latest.
        Collections.sort(entries, new Comparator<PingEntry>() {
            @Override
            public int compare(final PingEntry lhs, final PingEntry rhs) {
                return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
            }
        });
    }

    public boolean isEmpty() {
        return entries == null || entries.isEmpty();
    }

    public int averagePlayers(final long fromTime, final long toTime) {
        if (isEmpty()) {
            return -1; // no entries
        }
        int sum = 0;
        int valid = 0;
        for (PingEntry entry : entries) {
            if (entry.getTime() >= fromTime && entry.getTime() <= toTime && entry.getStatus() == ErrorType.NONE) {
                sum += entry.getPlayers();
                valid++;
            }
        }
        return valid == 0 ? -1 : (int) ((float) sum / valid); // no valid data in specified time -> return unknown
    }

    /**
     * Counts only errors other than CLIENT_OFFLINE within the range. Returns NONE if there are
     * none, and on a tie the type that first reached the top count wins.
     */
    public ErrorType mostCommonStatus(final long fromTime, final long toTime) {
        ErrorType mostCommon = ErrorType.NONE;
        if (this.entries == null) {
            return mostCommon;
        }
        int count = 0;
        final HashMap<ErrorType, Integer> errors = new HashMap<>();
        for (PingEntry entry : this.entries) {
            final long time = entry.getTime();
            final ErrorType status = entry.getStatus();
            if (time < fromTime || time > toTime || status == ErrorType.NONE || status == ErrorType.CLIENT_OFFLINE) {
                continue;
            }
            Integer num = errors.get(status);
            if (num == null) {
                num = 0;
            }
            num++;
            errors.put(status, num);
            if (num > count) {
                mostCommon = status;
                count = num;
            }
        }
        return mostCommon;
    }

}
