package com.ralmetor.app;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.ralmetor.R;

import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.services.mediaplayer.MediaPlayerService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.zenrara.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests: binds MediaPlayerService as the system would, gives every
 * media source a length (as a device's player would find), then starts MainActivity.
 */
public final class AppHost {

    public static MediaPlayerService service;
    /** How many of the next feed requests the feed server answers with an error. */
    public static int feedFailures;

    public static ActivityController<MainActivity> start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application application = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MediaPlayerService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Opens drawer item position, as a tap on it does, and gives the screen's views their layout.
     */
    public static Fragment open(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        frames();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Runs the main looper over a few frames' time, so that views are laid out. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; background work (feeds, AsyncTasks) runs on
     * its own threads meanwhile.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            frames();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /**
     * A local server for the feeds, the stream, the episodes' audio and their covers; the stored
     * app config points the app at it.
     */
    public static MockWebServer feedServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/feed") && feedFailures > 0) {
                    feedFailures--;
                    return new MockResponse().setResponseCode(500);
                }
                if (path.equals("/feed") || path.equals("/blog")) {
                    return new MockResponse().setBody(feed(server.url("").toString()));
                }
                if (path.endsWith(".png")) {
                    return new MockResponse().setBody(bytes("src/main/res/drawable/ic_launcher.png"));
                }
                return new MockResponse().setBody(new Buffer().write(new byte[2048]));
            }
        });
        server.start();
        Util.setShared(RuntimeEnvironment.getApplication(), "configKey",
                "{\"url_noaragora\":\"" + server.url("/schedule") + "\",\"url_streaming\":\"" + server.url("/stream")
                        + "\",\"url_programas\":\"" + server.url("/feed") + "\",\"url_blog\":\"" + server.url("/blog") + "\"}");
        return server;
    }

    /**
     * The test feed, its links pointing at base (which ends in a slash).
     */
    public static String feed(String base) {
        try (InputStream in = AppHost.class.getResourceAsStream("/feed.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("BASE/", base);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Buffer bytes(String file) {
        try {
            return new Buffer().write(Files.readAllBytes(Paths.get(file)));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A server on port 443 of this machine, where the hosts file sends the app's fixed https hosts,
     * with the certificate that the test JVM trusts.
     */
    public static MockWebServer httpsServer(Dispatcher dispatcher) throws Exception {
        MockWebServer server = new MockWebServer();
        server.useHttps(localTls().getSocketFactory(), false);
        server.setDispatcher(dispatcher);
        server.start(443);
        return server;
    }

    /** The local certificate (alias "local"), with its key, for the test servers and clients. */
    public static KeyStore localKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("src/test/resources/local-tls.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        return keyStore;
    }

    /** A TLS context that presents the local certificate and trusts it. */
    public static SSLContext localTls() throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(localKeyStore(), "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(localKeyStore());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return sslContext;
    }
}
