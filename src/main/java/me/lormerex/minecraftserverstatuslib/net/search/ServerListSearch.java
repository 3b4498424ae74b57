/*
 * Base for one server-list page fetch: fetchPage appends parsed rows to the list and returns
 * whether a further page exists.
 */
package me.lormerex.minecraftserverstatuslib.net.search;

import java.io.IOException;
import java.util.List;

public abstract class ServerListSearch {
    protected abstract boolean fetchPage(List<SearchResultItem> result) throws IOException;
}
