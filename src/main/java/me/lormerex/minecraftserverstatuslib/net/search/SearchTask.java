/*
 * Runs one ServerListSearch off the UI thread and stores its ServerSearchResult, then runs the
 * listener on the UI thread; the listener reads the stored result through getResult. The class
 * also holds the HTML parsing shared by the search classes: turning a server table into result
 * items and detecting a next-page link.
 */
package me.lormerex.minecraftserverstatuslib.net.search;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class SearchTask extends AsyncTask<ServerListSearch, Void, ServerSearchResult> {
    private final Runnable taskListener;
    private ServerSearchResult result;

    public SearchTask(Runnable taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * Walks the rows of the table's first tbody, reading id from the data-id attribute and rank,
     * name, address, players and status from the col-* cells. A missing cell or non-numeric text
     * throws, and runSearch turns that into a failed result.
     */
    static void parseServerRows(Element table, List<SearchResultItem> items) {
        for(Element row : table.getElementsByTag("tbody").first().getElementsByTag("tr")) {
            int id = Integer.parseInt(row.attr("data-id"));

            Element col = row.getElementsByClass("col-rank").first();
            String rank_s = col.text();
            // Rows without a rank are skipped
            if(!rank_s.isEmpty()) {
                int rank = Integer.parseInt(rank_s);

                col = row.getElementsByClass("col-name").first();
                String name = col.text();

                col = row.getElementsByClass("col-server").first().getElementsByTag("p").first();
                String addr = col.text();

                col = row.getElementsByClass("col-players").first();
                // Player text such as "12/100" is split at the first slash into 12 online and 100
                // maximum.
                String playerInfo = col.text(),
                        online_s = playerInfo.substring(0, playerInfo.indexOf('/')),
                        max_s = playerInfo.substring(playerInfo.indexOf('/') + 1);
                int online = Integer.parseInt(online_s),
                        max = Integer.parseInt(max_s);

                col = row.getElementsByClass("col-status").first();
                // Only the exact text online counts as reachable.
                boolean success = col.text().equals("online");

                items.add(new SearchResultItem(id, rank, name, addr, online, max, success));
            }
        }
    }

    static boolean hasNextPageLink(Document doc) {
        Elements pageLinks = doc.select(".pagination ul li");
        if (pageLinks != null) {
            for (Element pageLink : pageLinks) {
                // A pagination item whose text is > means a following page exists.
                if (pageLink.text().equals(">")) {
                    return true;
                }
            }
        }
        return false;
    }

    public ServerSearchResult getResult() {
        return result;
    }

    protected ServerSearchResult runSearch(ServerListSearch... params) {
        boolean hasNext;
        ArrayList<SearchResultItem> rowList = new ArrayList<>();
        // Exactly one search is required; any other count throws instead of producing a failed
        // result.
        if (params.length == 0 || params.length > 1) {
            throw new IllegalArgumentException();
        }
        else {
            ServerListSearch search = params[0];
            try {
                hasNext = search.fetchPage(rowList);
            }
            catch (Exception e) {
                e.printStackTrace();
                // A failed result carries no item list and no next page, so callers must check
                // isFailed before getItems.
                return new ServerSearchResult(true, false, null);
            }
        }
        return new ServerSearchResult(false, hasNext, rowList);
    }

    protected void deliverResult(ServerSearchResult result) {
        this.result = result;
        taskListener.run();
    }

    @Override
    protected ServerSearchResult doInBackground(ServerListSearch... params) {
        return this.runSearch(params);
    }

    @Override
    protected void onPostExecute(ServerSearchResult result) {
        deliverResult(result);
    }
}
