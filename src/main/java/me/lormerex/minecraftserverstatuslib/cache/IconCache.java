/*
 * Keeps a lazily created, process-wide cache of round server icons keyed by server id. getIcon
 * first asks the server's latest response for its favicon, and only then reads or fills the cache.
 * On a miss, circularBitmap masks the favicon into a circle. A cached bitmap is returned as is,
 * without comparing it to the favicon just loaded.
 */
package me.lormerex.minecraftserverstatuslib.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

public final class IconCache {

    private static IconCache instance;

    private final LruCache<String, Bitmap> cache;

    private IconCache() {
        // The default sizeOf counts each entry as 1, so at most 24 bitmaps are held and the least
        // recently used one is evicted.
        this.cache = new LruCache<String, Bitmap>(24);
    }

    public static IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    public Bitmap getIcon(Resources resources, ServerInfo server) {
        String key = server.getId();
        ServerResponse response = server.getResponse();
        // With no response or no favicon the result is null, and the cache is neither read nor
        // written.
        BitmapDrawable favicon = (response == null
                ? null
                : response.loadFavicon(resources, server));
        Bitmap bitmap = null;
        if (favicon != null) {
            bitmap = cache.get(key);
            if (bitmap == null) {
                bitmap = circularBitmap(resources, favicon.getBitmap());
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap circularBitmap(Resources resources, Bitmap bitmap) {
        final int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        final int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        final Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        final Rect destRect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        canvas.drawColor(Color.TRANSPARENT);

        // The gray circle only supplies coverage. SRC_IN then draws the favicon, scaled from
        // srcRect to destRect, only where the circle's pixels are, so the corners stay
        // transparent.
        paint.setColor(Color.GRAY);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);

        return result;
    }

}
