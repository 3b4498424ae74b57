/*
 * Fetches one page of the configured server-list site's main listing and parses its server table.
 * Page 1 is the site root, and later pages use /index/N, so page 3 gives <site>/index/3. The
 * next-page flag comes from the pagination links, and the request times out after 5000 ms.
 */
package me.lormerex.minecraftserverstatuslib.net.search;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import me.lormerex.minecraftserverstatuslib.util.AppSettings;

public final class PageSearch extends ServerListSearch {
    private final int page;

    public PageSearch(int page) {
        this.page = page;
    }

    private String buildUrl() {
        return page == 1? AppSettings.getServerListSite() + "/" :
                String.format("%s/index/%d", AppSettings.getServerListSite(), page);
    }

    @Override
    protected boolean fetchPage(List<SearchResultItem> rowList) throws IOException {
        Document doc = Jsoup.connect(buildUrl()).timeout(5000).get();
        Elements tables = doc.getElementsByClass("serverlist");
        // The first page has an additional list before the main one
        SearchTask.parseServerRows(page == 1? tables.get(1) : tables.first(), rowList);
        return SearchTask.hasNextPageLink(doc);
    }
}
