/*
 * Fetches a server's map web page over http in the background, following meta refresh and frame
 * links until it reaches a page whose head builds a DynMap. onPreExecute creates the main-thread
 * handler and HTTP client. doInBackground runs fetch, which starts at the map address with 80 as
 * the default port. onPostExecute or onCancelled closes the client and runs the callback, so
 * setCallback must be called before start. visitedUris is shared across the recursive redirect
 * walk and stops loops, because an address is fetched at most once per run.
 */
package me.lormerex.minecraftserverstatuslib.server;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public final class PageFetchTask extends AsyncTask<ServerInfo, Object, PageDocument> {

  private final ServerInfo server;
  private PageDocument result;

  private Handler handler;
  private CloseableHttpClient httpClient;
  private HashSet<Uri> visitedUris;
  private Runnable callback;

  public PageFetchTask(ServerInfo server) {
    this.server = server;
  }

  @SneakyThrows
  private Document fetchDocument(String url) {
    Document result = null;
    Uri uri = Uri.parse(url);
    // Marking the address before fetching keeps a page that refreshes to itself from recursing
    // forever.
    if (!visitedUris.contains(uri)) {
      visitedUris.add(uri);
      HttpResponse response;
      final HttpGet get = new HttpGet(url);
      // Bounds the whole request to 3000 ms on top of the connect and socket timeouts. The abort
      // runs on the main looper, independent of the worker thread.
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          get.abort();
        }
      }, 3000L);
      try {
        response = httpClient.execute(get);
      } catch (IOException e) {
        // An IOException with exactly this message counts as no page; any other is rethrown.
        if (e.getMessage().equals("Connection already shutdown"))
          return null;
        else
          throw e;
      }
      HttpEntity entity = response.getEntity();
      if (entity != null) {
        InputStream content = entity.getContent();
        // A null charset lets jsoup detect the encoding. The url becomes the base used later to
        // resolve "abs:src" and document.location().
        result = Jsoup.parse(content, null, url);
        content.close();
        entity.consumeContent();
      }
    }
    return result;
  }

  private boolean isDynMapPage(Document document) {
    return document.head().html().contains("new DynMap");
  }

  /**
   * Returns the first DynMap page reached, or null when the page has neither a usable refresh nor
   * a frame. A refresh whose fetch yields null falls through to the frame check.
   */
  private Document followRedirects(Document document) {
    if (!isDynMapPage(document)) {
      // handle meta refresh
      Elements metaElements = document.select("html head meta");
      // Elements.attr reads the first meta element that has the attribute, so only one refresh is
      // considered.
      if (metaElements.attr("http-equiv").toUpperCase(Locale.ROOT).contains("REFRESH")) {
        String content = metaElements.attr("content");
        // Expects content like "0; URL=/map" and takes the part after the first "=", resolved
        // against the page's address; content without "=" throws here.
        String newUrl = StringUtil.resolve(document.location(), content.split("=")[1].trim());
        Document refreshed = fetchDocument(newUrl);
        if (refreshed != null)
          return followRedirects(refreshed);
      }
      // handle new style pages: frame or iframe elements
      Elements frameElements = document.getElementsByTag("iframe");
      if (frameElements.isEmpty())
        frameElements = document.getElementsByTag("frame");
      if (!frameElements.isEmpty()) {
        String src = frameElements.attr("abs:src");
        document = fetchDocument(src);
        if (document != null)
          return followRedirects(document);
      }
      return null;
    } else
      return document;
  }

  public PageDocument getResult() {
    return result;
  }

  /**
   * Returns null, leaving getResult null, when the first page can't be fetched, no DynMap page is
   * reached, or anything throws. Socket timeouts are expected and not printed.
   */
  protected PageDocument fetch(ServerInfo... servers) {
    PageDocument result = null;
    try {
      // A fresh set per run, so a task's earlier visits never block a new fetch.
      visitedUris = new HashSet<>();
      PageDocument doc = new PageDocument();
      Document document = fetchDocument("http://" + server.getMapAddress().format(80));
      if (document != null)
        document = followRedirects(document);
      if (document != null) {
        doc.document = document;
        this.result = doc;
        result = doc;
      }
    } catch (Exception e) {
      if (!(e instanceof SocketTimeoutException))
        e.printStackTrace();
    }
    return result;
  }

  public void setCallback(Runnable callback) {
    this.callback = callback;
  }

  /**
   * Runs on the main thread. The callback fires whether or not a page was found, so callers check
   * getResult for null.
   */
  protected void onResult(PageDocument result) {
    if (httpClient != null) {
      JsonUtils.closeQuietly(httpClient);
      httpClient = null;
    }
    callback.run();
  }

  public void start() {
    // The server is passed as the task parameter, but fetch reads the field set in the
    // constructor.
    execute(server);
  }

  protected void onFetchCancelled(PageDocument result) {
    if (httpClient != null) {
      JsonUtils.closeQuietly(httpClient);
      httpClient = null;
    }
    callback.run();
  }

  @Override protected PageDocument doInBackground(ServerInfo[] params) {
    return fetch(params);
  }

  @Override protected void onCancelled(PageDocument result) {
    onFetchCancelled(result);
  }

  @Override protected void onPostExecute(PageDocument result) {
    onResult(result);
  }

  /**
   * Runs on the main thread before doInBackground, so the handler and client exist before
   * fetchDocument first uses them.
   */
  @Override protected void onPreExecute() {
    handler = new Handler(Looper.getMainLooper());
    // Only http is registered: httpclient's default https factory clashes with the framework's
    // own org.apache.http classes, and map pages are fetched as "http://" + address.
    httpClient = HttpClients.custom().setUserAgent("Mozilla/5.0")
        .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
        .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(3000).setSocketTimeout(3000).build()).build();
  }

}
