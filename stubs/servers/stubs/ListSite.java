/*
 * Stand-in for the server list web site the search reads and for a server's web map page, for the
 * tests and for trying the app here; see the class comment.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the server list web site the app's search reads (net/search: PageSearch,
 * QuerySearch and SearchTask's parser) and for a server's web map page (server/PageFetchTask).
 * Serves, on 127.0.0.1, the rows of a data file (servers.txt beside this file):
 * <ul>
 * <li>"/" page 1, with the sponsored rows in an extra "serverlist" table before the main one,</li>
 * <li>"/index/N" page N, "/search/Q" and "/search/Q/N" the rows whose name holds Q,</li>
 * <li>a "&gt;" item in ".pagination ul" while more rows remain,</li>
 * <li>"/map" a map page (its head runs "new DynMap"), and "/start" a page whose meta refresh leads,
 * by a relative address, to "/frame", whose iframe shows "map"; anything else is 404.</li>
 * </ul>
 * {@code java stubs.ListSite [port] [data file] [rows per page]}
 */
public final class ListSite {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** id, name, address, online, max, status; ids starting with "s" are sponsored. */
    private final List<String[]> rows;
    private final int pageSize;
    private HttpServer server;

    public ListSite(List<String[]> rows, int pageSize) {
        this.rows = rows;
        this.pageSize = pageSize;
    }

    /** Lines "id|name|address|online|max|status"; blank lines and lines starting with # are skipped. */
    public static List<String[]> readRows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, UTF8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                if (fields.length != 6) {
                    throw new IOException("Bad row: " + line);
                }
                rows.add(fields);
            }
        }
        return rows;
    }

    public ListSite start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The site's address, as the "server_list_site" setting takes it. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The map page's address, as a server's map address takes it. */
    public String getMapAddress() {
        return "127.0.0.1:" + getPort() + "/map";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/", -1);
        String html = null;
        try {
            if (path.equals("/")) {
                html = listPage(null, 1);
            } else if (parts[0].equals("index") && parts.length == 2) {
                html = listPage(null, Integer.parseInt(parts[1]));
            } else if (parts[0].equals("search") && (parts.length == 2 || parts.length == 3)) {
                html = listPage(parts[1], parts.length == 3 ? Integer.parseInt(parts[2]) : 1);
            } else if (parts[0].equals("map") && parts.length == 1) {
                html = mapPage();
            } else if (path.equals("/start")) {
                html = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=frame\"></head></html>";
            } else if (path.equals("/frame")) {
                html = "<html><head><title>Map</title></head><body><iframe src=\"map\"></iframe></body></html>";
            }
        } catch (NumberFormatException e) {
            html = null;
        }
        int status = 200;
        if (html == null) {
            status = 404;
            html = "<!DOCTYPE html><html><head><title>Not found</title></head><body><p>Not found: "
                    + escape(path) + "</p></body></html>";
        }
        byte[] body = html.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** null for a page number below 1. */
    private String listPage(String query, int page) {
        if (page < 1) {
            return null;
        }
        List<String[]> sponsored = new ArrayList<>();
        List<String[]> ranked = new ArrayList<>();
        for (String[] row : rows) {
            (row[0].startsWith("s") ? sponsored : ranked).add(row);
        }
        List<Integer> matches = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            if (query == null || ranked.get(i)[1].toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                matches.add(i);
            }
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>Server list</title></head><body>\n");
        sb.append("<h1>").append(query == null ? "Servers" : "Search: " + escape(query)).append("</h1>\n");
        if (query == null && page == 1) {
            sb.append("<h2>Sponsored</h2>\n<table class=\"serverlist sponsored\"><tbody>\n");
            for (String[] row : sponsored) {
                appendRow(sb, row, "");
            }
            sb.append("</tbody></table>\n");
        }
        sb.append("<table class=\"serverlist\"><thead><tr><th>Rank</th><th>Name</th><th>Server</th>"
                + "<th>Players</th><th>Status</th></tr></thead><tbody>\n");
        int from = (page - 1) * pageSize;
        for (int i = from; i < Math.min(from + pageSize, matches.size()); i++) {
            int index = matches.get(i);
            appendRow(sb, ranked.get(index), String.valueOf(index + 1));
        }
        sb.append("</tbody></table>\n<div class=\"pagination\"><ul>\n");
        String base = query == null ? "/index/" : "/search/" + escape(query) + "/";
        if (page > 1) {
            sb.append("<li><a href=\"").append(base).append(page - 1).append("\">&lt;</a></li>\n");
        }
        sb.append("<li class=\"active\">").append(page).append("</li>\n");
        if (from + pageSize < matches.size()) {
            sb.append("<li><a href=\"").append(base).append(page + 1).append("\">&gt;</a></li>\n");
        }
        return sb.append("</ul></div>\n</body></html>\n").toString();
    }

    private static void appendRow(StringBuilder sb, String[] row, String rank) {
        sb.append("<tr data-id=\"").append(escape(row[0].replaceFirst("^s", ""))).append("\">")
                .append("<td class=\"col-rank\">").append(rank).append("</td>")
                .append("<td class=\"col-name\">").append(escape(row[1])).append("</td>")
                .append("<td class=\"col-server\"><p>").append(escape(row[2])).append("</p></td>")
                .append("<td class=\"col-players\">").append(row[3]).append('/').append(row[4]).append("</td>")
                .append("<td class=\"col-status\">").append(escape(row[5])).append("</td></tr>\n");
    }

    /** A plain map: the page's script builds it by "new DynMap", as a web map page does. */
    private String mapPage() {
        // The page's own DynMap function only writes its title into the map div, so this page
        // draws no map, unlike a real web map page; it gives a fetcher only the "new DynMap" call
        // in the head to find.
        return "<!DOCTYPE html><html><head><title>Map</title>\n<script type=\"text/javascript\">\n"
                + "function DynMap(title) { document.getElementById('map').textContent = title; }\n"
                + "window.onload = function () { new DynMap('Map of the stand-in world'); };\n"
                + "</script></head><body style=\"background: #000; color: #fff\">"
                + "<div class=\"sidebar pinned\"></div><div id=\"map\"></div></body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/servers/stubs/servers.txt");
        int pageSize = args.length > 2 ? Integer.parseInt(args[2]) : 10;
        ListSite site = new ListSite(readRows(data), pageSize).start(port);
        System.out.println("ListSite on " + site.getAddress() + " (map page: " + site.getMapAddress() + ")");
        Thread.currentThread().join();
    }
}
