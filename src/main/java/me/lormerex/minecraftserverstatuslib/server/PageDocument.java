/*
 * Holds the jsoup document a PageFetchTask found; the task sets the package-visible field.
 */
package me.lormerex.minecraftserverstatuslib.server;

import org.jsoup.nodes.Document;

public final class PageDocument {

  @SuppressWarnings("unused") private static final String TAG = PageDocument.class.getSimpleName();

  Document document;

  PageDocument() {
  }

  public Document getDocument() {
    return document;
  }

}
