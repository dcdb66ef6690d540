/*
 * Reads an RSS feed on a background thread and delivers the parsed RSSFeed, or a failure, to
 * ResultHandler on the main thread. Each call creates its own single-thread executor for one
 * fetch.
 */
package org.zenrara.syndication;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenrara.syndication.model.RSSFeed;

public class RSSFeedFetcher {
    public static void fetchItems(String urlString, ResultHandler handler) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            RSSFeed rssFeed = null;
            try {
                URL url = new URL(urlString);
                // Any parse or network exception leaves rssFeed null, which is reported through
                // onFailure.
                rssFeed = RSSFeedReader.read(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final RSSFeed fetchedFeed = rssFeed;

            // Callbacks run on the main thread, so they may touch views.
            mainHandler.post(() -> {
                if (fetchedFeed != null) {
                    handler.onSuccess(fetchedFeed);
                } else {
                    handler.onFailure();
                }
            });
        });
        // The submitted fetch still runs; the worker thread ends after it.
        executorService.shutdown();
    }

    public interface ResultHandler {
        void onSuccess(RSSFeed rssFeed);
        void onFailure();
    }
}
