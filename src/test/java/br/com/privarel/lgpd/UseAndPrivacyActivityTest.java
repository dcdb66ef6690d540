/*
 * Tests UseAndPrivacyActivity, opened through Companion.launchIntent with or without a url.
 * Without one it shows no page until the policy button puts PrivacyPolicyWebViewFragment in
 * android.R.id.content with the remote-config url. Back first removes that page and only then
 * finishes the screen. A url handed in loads at once, and also after the screen is stopped right
 * after starting and then brought back.
 */
package br.com.privarel.lgpd;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.privarel.lgpd.privacymenu.UseAndPrivacyActivity;
import br.com.privarel.lgpd.webview.PrivacyPolicyWebViewFragment;

import com.ralmetor.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseAndPrivacyActivityTest {

    private static UseAndPrivacyActivity open(String url) {
        UseAndPrivacyActivity activity = Robolectric.buildActivity(UseAndPrivacyActivity.class,
                UseAndPrivacyActivity.Companion.launchIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        AppHost.idle();
        return activity;
    }

    private static Fragment page(UseAndPrivacyActivity activity) {
        // The page is the fragment in the activity's content view; null while the screen shows
        // only its own buttons.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String loadedUrl(Fragment page) {
        // Robolectric's WebView shadow records the last url passed to loadUrl, without loading
        // anything.
        return shadowOf((WebView) page.requireView().findViewById(R.id.webViewLayout)).getLastLoadedUrl();
    }

    @Test
    public void thePolicyButtonOpensTheRemoteConfigUrlAndBackClosesThePageThenTheScreen() {
        UseAndPrivacyActivity activity = open(null);
        assertNull(page(activity));

        activity.findViewById(R.id.btnPrivacyPolicy).performClick();
        AppHost.idle();
        Fragment page = page(activity);
        assertTrue(page instanceof PrivacyPolicyWebViewFragment);
        // The same url that PrivacyNoticeTest expects from the notice's link.
        assertEquals("https://privacy.example/politica-de-privacidade", loadedUrl(page));
        assertEquals("Política de privacidade",
                ((TextView) page.requireView().findViewById(R.id.txtTitle)).getText().toString());

        // The first back pops the page and leaves the screen open; the second, with no page left,
        // finishes it.
        activity.findViewById(R.id.btnBack).performClick();
        AppHost.idle();
        assertNull(page(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUrlHandedInOpensAtOnce() {
        UseAndPrivacyActivity activity = open("https://privacy.example/outra");
        assertEquals("https://privacy.example/outra", loadedUrl(page(activity)));
    }

    @Test
    public void anUrlHandedInOpensOnReturnWhenTheScreenWasLeftFirst() {
        ActivityController<UseAndPrivacyActivity> controller = Robolectric.buildActivity(UseAndPrivacyActivity.class,
                UseAndPrivacyActivity.Companion.launchIntent(RuntimeEnvironment.getApplication(), "https://privacy.example/outra"));
        // The whole cycle up to stop runs before the looper is idled, so work posted during create
        // can run only while the screen is stopped.
        controller.create().start().resume().pause().stop();
        AppHost.idle();
        controller.restart().start().resume();
        AppHost.idle();
        // After the return, the page holds the url that was handed in.
        assertEquals("https://privacy.example/outra", loadedUrl(page(controller.get())));
    }
}
