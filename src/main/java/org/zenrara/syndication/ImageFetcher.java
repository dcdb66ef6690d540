/*
 * Downloads an image on a background thread and hands the decoded Bitmap, or a failure, to
 * ResultHandler on the main thread. Each call creates its own single-thread executor for one
 * fetch.
 */
package org.zenrara.syndication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
    public static void fetchFromUrl(String urlString, ResultHandler handler) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                try (InputStream in = url.openStream()) {
                    // decodeStream returns null for data that is not a decodable image, which ends
                    // in onFailure just like a network exception.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final Bitmap fetchedBitmap = bitmap;

            // Posting to the main looper lets the callbacks update views directly.
            mainHandler.post(() -> {
                if (fetchedBitmap != null) {
                    handler.onSuccess(fetchedBitmap);
                } else {
                    handler.onFailure();
                }
            });
        });
        // The submitted fetch still runs; the worker thread ends after it.
        executorService.shutdown();
    }

    public interface ResultHandler {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }
}
