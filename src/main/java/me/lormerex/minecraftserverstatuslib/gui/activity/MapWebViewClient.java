/*
 * Shows a map page in a WebView and sets it up only once. After the first page finishes, it runs a
 * script on that page. Half a second later it switches the activity's flipper to its third child
 * and refreshes the options menu. Every later navigation is stopped.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MapWebViewClient extends WebViewClient {

    boolean pageLoaded = false;

    final MapActivity activity;


    MapWebViewClient(MapActivity mapActivity) {
        super();

        activity = mapActivity;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        // pageLoaded is set on the first finish and never reset, so the script and the flip run at
        // most once for each client.
        if (!pageLoaded) {
            pageLoaded = true;

            view.post(new Runnable() {
                @Override
                public void run() {
                    // Unpin the sidebar and remove the hit bar from the map page
                    view.loadUrl("javascript:{$('.sidebar').removeClass('pinned');$('.hitbar').remove();}");

                    activity.flipper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.flipper.setDisplayedChild(2);
                            activity.invalidateOptionsMenu();
                        }
                    }, 500);
                }
            });
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // Only the first page is shown; later navigations are stopped
        if (pageLoaded) {
            view.stopLoading();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView start the load itself, and onPageStarted then stops it
        // once pageLoaded is true.
        return false;
    }
}
