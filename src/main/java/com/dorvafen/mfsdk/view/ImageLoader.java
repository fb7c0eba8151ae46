/*
 * Each call starts a new thread that opens the URL with 15-second connect and read timeouts and
 * decodes the whole stream into one Bitmap. The wrapped drawable is then handed over through
 * view.post, so onLoaded runs on the thread that owns the view, not on the download thread.
 */
package com.dorvafen.mfsdk.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dorvafen.mfsdk.tools.MLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from a URL on a background thread and hands it to a target on the view's thread.
 */
public class ImageLoader {

    public interface Target {
        void onLoaded(Drawable drawable);
    }

    /**
     * Does nothing for an empty url; a failed download or decode is only logged.
     */
    public static void load(final String url, final View view, final Target target) {
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // disconnect runs in finally, so the connection is released even when reading
                    // or decoding throws.
                    connection.disconnect();
                }
                // decodeStream returns null for content it cannot read as an image, such as an
                // HTML error page.
                if (bitmap == null) {
                    MLog.w("ImageLoader", "Not an image: " + url);
                    return;
                }
                // The drawable is built from the bitmap off the main thread, and only the target's
                // callback is posted.
                view.post(() -> target.onLoaded(new BitmapDrawable(view.getResources(), bitmap)));
            } catch (Exception e) {
                MLog.w("ImageLoader", url, e.getMessage());
            }
        }).start();
    }
}
