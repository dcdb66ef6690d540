/*
 * Tests the ad manager under Robolectric: the config it reads from its cached file or fetches over
 * https, the banners and interstitials it builds from that config, how size names are read, and
 * how RetryInterceptor retries. Tests that need the manager call initSDK, which writes the cached
 * file and clears the singleton first, so each one starts from the file it just wrote. Ad requests
 * get no fill here, so the tests check the built views and the "Ads" log instead of shown ads.
 */
package br.com.privarel.admanager;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import br.com.privarel.admanager.model.Dimension;
import br.com.privarel.admanager.rest.RetryInterceptor;
import br.com.privarel.admanager.utils.FileManager;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Two positions: interna_1, a banner with three sizes (a custom size, a custom size in upper
     * case with no width, and a named size), and interstitial_1 with only a unit id.
     */
    private static final String CONFIG = "[{\"unit-id\":\"/1/interna\",\"position\":\"interna_1\",\"format\":\"banner\","
            + "\"sizes\":[{\"size\":\"custom\",\"width\":320,\"height\":60},{\"size\":\"CUSTOM\",\"height\":50},"
            + "{\"size\":\"medium_rectangle\"}]},{\"unit-id\":\"/1/inter\",\"position\":\"interstitial_1\"}]";

    private final Application application = RuntimeEnvironment.getApplication();
    private final File cachedConfig = new File(application.getFilesDir(), "PRETINHO_BASICO");

    /** Starts the ad manager anew, as the app's start does, over the cached config file. */
    private void initSDK(String cached) throws Exception {
        Files.write(cachedConfig.toPath(), cached.getBytes("UTF-8"));
        // Sets the static instance field to null by reflection before initSDK runs, so the manager
        // is built anew and reads the file just written.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdManager.Companion.initSDK(application, AdManager.AppId.PRETINHO_BASICO);
    }

    private static ViewGroup banner(View adContainerView) {
        return adContainerView.findViewById(R.id.ad_view_container);
    }

    private static boolean logged(String message) {
        // ShadowLog keeps the logged lines; a line counts only when its message matches in full
        // under the tag "Ads".
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void theCachedConfigGivesTheScreensTheirBannerAndTheStartItsInterstitial() throws Exception {
        initSDK(CONFIG);
        // Starting MainActivity leads to the interstitial request for interstitial_1, whose unit
        // /1/inter gets no fill.
        MainActivity activity = AppHost.start().get();
        assertTrue(logged("Interstitial request for /1/inter: no fill"));

        // The screen at drawer position 2 holds a banner; its unit /1/interna shows that it is the
        // one built for interna_1.
        ViewGroup container = AppHost.open(activity, 2).requireView().findViewById(br.com.ralmetor.R.id.containerAd);
        AdManagerAdView adView = (AdManagerAdView) banner(container.getChildAt(0)).getChildAt(0);
        assertEquals("/1/interna", adView.getAdUnitId());
        // The sizes in CONFIG order: custom 320x60, the upper-case custom size with only a height
        // as 320x50, and medium_rectangle as 300x250.
        assertEquals("[320x60, 320x50, 300x250]", Arrays.toString(adView.getAdSizes()));
        assertEquals(View.GONE, container.findViewById(R.id.ad_label_text_view).getVisibility());
    }

    @Test
    public void aPositionWithNoSizesGetsABanner() throws Exception {
        // A position with neither sizes nor format still gets an ad view, sized as a 320x50
        // banner.
        initSDK("[{\"unit-id\":\"/1/interna\",\"position\":\"interna_1\"}]");
        AdManagerAdView adView = (AdManagerAdView) banner(AdManager.Companion.getIt().provideAdView(application, "interna_1")).getChildAt(0);
        assertEquals("[320x50]", Arrays.toString(adView.getAdSizes()));
    }

    @Test
    public void anUnknownPositionLeavesTheContainerEmpty() throws Exception {
        initSDK("[{\"unit-id\":\"/1/outra\",\"position\":\"outra\"}]");
        // A position the config lacks gives the container with no ad view in it; an interstitial
        // for a missing position requests nothing, so the config's only unit is never asked for.
        assertEquals(0, banner(AdManager.Companion.getIt().provideAdView(application, "interna_1")).getChildCount());
        AdManager.Companion.getIt().showInterstitial(AppHost.start().get(), "interstitial_1");
        assertFalse(logged("Interstitial request for /1/outra: no fill"));
    }

    @Test
    public void theFetchedConfigIsStoredAndServed() throws Exception {
        // Answers the config path with CONFIG and every other path with 404.
        MockWebServer server = AppHost.httpsServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/json/app_pretinho_basico_ads_config.json")
                        ? new MockResponse().setBody(CONFIG) : new MockResponse().setResponseCode(404);
            }
        });
        try {
            // The cached config is empty, so interna_1 can only get its banner once the fetched
            // config has arrived.
            initSDK("[]");
            // idleUntil runs the looper and polls until the container holds the ad view for
            // interna_1.
            AppHost.idleUntil(() -> banner(AdManager.Companion.getIt().provideAdView(application, "interna_1")).getChildCount() == 1);
            // The fetched config was also written to the cache file: reading it back gives both
            // positions.
            assertEquals(2, FileManager.Companion.readConfigFile(application, AdManager.AppId.PRETINHO_BASICO).size());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void anEmptyOrMalformedCachedFileGivesNoConfigs() throws Exception {
        // An empty file and a cut-off JSON both read as an empty list, with no exception.
        Files.write(cachedConfig.toPath(), new byte[0]);
        assertTrue(FileManager.Companion.readConfigFile(application, AdManager.AppId.PRETINHO_BASICO).isEmpty());
        Files.write(cachedConfig.toPath(), "[{\"position\":".getBytes("UTF-8"));
        assertTrue(FileManager.Companion.readConfigFile(application, AdManager.AppId.PRETINHO_BASICO).isEmpty());
    }

    @Test
    public void aSizeNameIsMatchedWithoutCaseAndAnUnknownOneIsABanner() {
        assertEquals(Dimension.Size.LARGE_BANNER, new Dimension("Large_Banner", 0, 0).getSize());
        assertEquals(Dimension.Size.BANNER, new Dimension("huge", 0, 0).getSize());
        assertEquals(Dimension.Size.BANNER, new Dimension(null, 0, 0).getSize());
    }

    /** A chain whose first failures calls fail with an IOException. */
    private static Interceptor.Chain chain(int failures, int[] calls) {
        Request request = new Request.Builder().url("https://ads.example/config.json").build();
        // A dynamic proxy implements only what the tests need: request() returns the same request
        // each time, and any other method, such as proceed, counts a call and throws while the
        // count is at most failures, then returns a bare 200 response.
        return (Interceptor.Chain) Proxy.newProxyInstance(Interceptor.Chain.class.getClassLoader(),
                new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return request;
                    }
                    // The count rises before the comparison: with failures 2, calls 1 and 2 throw
                    // and call 3 returns 200.
                    if (++calls[0] <= failures) {
                        throw new IOException("refused");
                    }
                    return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
                });
    }

    @Test
    public void theRetryInterceptorTriesThreeTimesThenGivesUp() throws Exception {
        int[] calls = {0};
        assertEquals(200, new RetryInterceptor().intercept(chain(2, calls)).code());
        assertEquals(3, calls[0]);

        calls[0] = 0;
        try {
            // Three failures use up all three tries; the IOException carries the interceptor's
            // message, after exactly three calls.
            new RetryInterceptor().intercept(chain(3, calls));
            fail("no IOException");
        } catch (IOException e) {
            assertEquals(3, calls[0]);
            assertTrue(e.getMessage().startsWith("Still fail after retry 3 times"));
        }
    }
}
