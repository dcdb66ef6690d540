/*
 * Checks the home screen against the local feed server that setUp starts and tearDown shuts down.
 * The first test covers the blog list and its refill. The second covers the live radio toggle,
 * checked both on the shared AppHost.service and on the button's icon. The third covers the tab
 * strip that switches the pager between its two pages.
 */
package com.ralmetor.app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.ralmetor.R;

import com.astuetz.PagerSlidingTabStrip;
import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.main.RSSAdapter;
import com.ralmetor.app.services.mediaplayer.PlayingSource;

import java.util.Arrays;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MockWebServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.feedServer();
        activity = AppHost.start().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsTheBlogsLatestPosts() {
        ListView posts = activity.findViewById(R.id.home_blog_list);
        // The posts arrive asynchronously, so the test waits for both rows before reading the
        // adapter.
        AppHost.idleUntil(() -> posts.getAdapter().getCount() == 2);

        // Position 1 is the second post, and its date is shown as day/month/year.
        View row = posts.getAdapter().getView(1, null, posts);
        assertEquals("Episódio 2", ((TextView) row.findViewById(R.id.social_item_entry_text)).getText().toString());
        assertEquals("10/02/2023", ((TextView) row.findViewById(R.id.social_item_date_text)).getText().toString());

        // Filled again, as on a refresh, it still holds the two posts.
        RSSAdapter adapter = (RSSAdapter) posts.getAdapter();
        // Refilling with the same two items leaves the count at 2, so addAll does not stack
        // duplicates on a refresh.
        adapter.addAll(Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void theControlStartsAndStopsTheLiveRadio() {
        ImageView control = activity.findViewById(R.id.home_radio_button);

        // The first click starts the live stream: the source is ONLINE_RADIO, the URL is the
        // server's /stream, and the icon turns to stop.
        control.performClick();
        AppHost.idle();
        assertEquals(PlayingSource.ONLINE_RADIO, AppHost.service.getPlayingSource());
        assertEquals(server.url("/stream").toString(), AppHost.service.getUrl());
        assertEquals(R.drawable.stop_button_cell, shadowOf(control.getDrawable()).getCreatedFromResId());

        // The second click stops it: the service reports no source and the icon returns to play.
        control.performClick();
        AppHost.idle();
        assertNull(AppHost.service.getPlayingSource());
        assertEquals(R.drawable.play_button_cell, shadowOf(control.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theTabsSwitchBetweenClipsAndEpisodes() {
        ViewPager pager = activity.findViewById(R.id.sound_board_activity_page_adapter);
        // The tab strip's first child is the row holding one view per tab, and index 1 is
        // "Programas".
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.sliding_tab_strip_pager)).getChildAt(0);
        assertEquals("Programas", ((TextView) tabs.getChildAt(1)).getText().toString());

        tabs.getChildAt(1).performClick();
        AppHost.idle();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        AppHost.idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
