/*
 * Holds one timed server check: the query time and an error status, plus latency and online player
 * count only when the status is NONE; otherwise both stay 0. Package-private fields let
 * PingEntryDeserializer fill it through the empty constructor.
 */
package me.lormerex.minecraftserverstatuslib.server;

import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

public final class PingEntry {

    // time of query
    long time;
    // status
    ErrorType status;
    // latency
    int latency;
    // players
    int players;

    PingEntry() {
    }

    /**
     * Used for entries that have no server response, so latency and players stay 0.
     */
    public PingEntry(final long time, final ErrorType status) {
        this.time = time;
        this.status = status;
    }

    public PingEntry(final ServerResponse result) {
        this.time = result.getTime();
        final ErrorType err = result.getError();
        if (err == ErrorType.NONE) {
            this.latency = result.getSpeed();
            this.players = result.getPlayers().getOnline();
            this.status = ErrorType.NONE;
        } else {
            this.status = err;
        }
    }

    public long getTime() {
        return time;
    }

    public int getLatency() {
        return latency;
    }

    public int getPlayers() {
        return players;
    }

    public ErrorType getStatus() {
        return status;
    }

}
