/*
 * Tests how the app config is loaded. On a first start with nothing stored, the bundled config is
 * in effect, and a failed fetch stores nothing under "configKey". On a later start, a stored
 * config wins, and the config fetched meanwhile is saved for the start after. The local server
 * answers only the config path and counts those hits in configRequests, so a test can wait until
 * the fetch has happened.
 */
package com.ralmetor.app.services.appconfig;

import android.app.Application;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenrara.util.Util;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    /**
     * Every value holds "novo", so the tests can tell fetched values from bundled or stored ones
     * ("guardado").
     */
    private static final String FETCHED = "{\"url_noaragora\":\"https://radio.example/agora\",\"url_streaming\":"
            + "\"https://stream.example/novo.mp3\",\"url_programas\":\"https://feeds.example/novo.xml\",\"url_blog\":\"https://blog.example/novo\"}";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Atomic because the server's dispatcher increments it on its own thread while the test thread
     * polls it.
     */
    private final AtomicInteger configRequests = new AtomicInteger();

    /** The config service, answered by a local server with status and body. */
    private MockWebServer configService(int status, String body) throws Exception {
        return AppHost.httpsServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any other path gets 404 and is not counted, so configRequests counts only config
                // fetches.
                if (!request.getPath().equals("/1.0/android-pretinho-production.json")) {
                    return new MockResponse().setResponseCode(404);
                }
                configRequests.incrementAndGet();
                return new MockResponse().setResponseCode(status).setBody(body);
            }
        });
    }

    @Test
    public void theFirstStartUsesTheBundledConfigAndAFailedFetchStoresNothing() throws Exception {
        MockWebServer server = configService(500, "");
        try {
            AppHost.start();
            // Nothing is stored yet, so the bundled value must be the one in effect.
            assertEquals("https://feeds.example/programas.xml", AppConfigManager.config.urlProgramas);
            AppHost.idleUntil(() -> configRequests.get() == 1);
            // The pause and the frames call let the handling of the 500 answer finish before the
            // check, so a wrongly saved value would show.
            Thread.sleep(200);
            AppHost.frames();
            // Getting back the empty default means nothing was saved under the key.
            assertEquals("", Util.getSharedString(application, "configKey", ""));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aStoredConfigWinsAndAFetchedOneIsStoredForTheNextStart() throws Exception {
        // Stored before start, with only url_programas set, so that value must override the
        // bundled one.
        Util.setShared(application, "configKey", "{\"url_programas\":\"https://feeds.example/guardado.xml\"}");
        MockWebServer server = configService(200, FETCHED);
        try {
            MainActivity activity = AppHost.start().get();
            assertEquals("https://feeds.example/guardado.xml", AppConfigManager.config.urlProgramas);
            // The "novo.xml" check waits for the fetched JSON to replace the stored "guardado"
            // one.
            AppHost.idleUntil(() -> Util.getSharedString(application, "configKey", "").contains("novo.xml"));

            // A new manager acts as the next start and must put the saved fetched values into the
            // static AppConfigManager.config.
            new AppConfigManager(activity);
            // url_streaming was absent from the earlier stored JSON, so this shows the whole
            // fetched config now applies.
            assertEquals("https://stream.example/novo.mp3", AppConfigManager.config.urlStreaming);
            assertEquals("https://feeds.example/novo.xml", AppConfigManager.config.urlProgramas);
        } finally {
            server.shutdown();
        }
    }
}
