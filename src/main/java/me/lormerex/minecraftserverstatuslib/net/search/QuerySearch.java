/*
 * Fetches one page of search results for a query from the server-list site and parses the first
 * server table found. Page 1 is <site>/search/<query>, and later pages add the number, so page 2
 * gives <site>/search/<query>/2. The request times out after 5000 ms, and the next-page flag comes
 * from the pagination links.
 */
package me.lormerex.minecraftserverstatuslib.net.search;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import me.lormerex.minecraftserverstatuslib.util.AppSettings;

public final class QuerySearch extends ServerListSearch {
    private final String query;
    private final int page;

    public QuerySearch(String query, int page) {
        this.query = query;
        this.page = page;
    }

    private String buildUrl() {
        return page == 1? String.format("%s/search/%s", AppSettings.getServerListSite(), query) :
                String.format("%s/search/%s/%d", AppSettings.getServerListSite(), query, page);
    }

    @Override
    protected boolean fetchPage(List<SearchResultItem> rowList) throws IOException {
        Document doc = Jsoup.connect(buildUrl()).timeout(5000).get();
        Element table = doc.getElementsByClass("serverlist").first();
        SearchTask.parseServerRows(table, rowList);
        return SearchTask.hasNextPageLink(doc);
    }
}
