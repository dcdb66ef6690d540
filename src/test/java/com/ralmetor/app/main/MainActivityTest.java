/*
 * Checks navigation in MainActivity. Drawer positions 0 to 4 each swap a fragment into the frame
 * container, set the action bar title and log a screen_view line under the FirebaseAnalytics tag.
 * Position 5 starts the privacy activity instead. The home button opens the drawer and closes it
 * again, and settle drives each slide to its end.
 */
package com.ralmetor.app.main;

import android.content.Intent;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import br.com.privarel.lgpd.privacymenu.UseAndPrivacyActivity;
import br.com.ralmetor.R;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.contact.ContactFragment;
import com.ralmetor.app.home.HomeFragment;
import com.ralmetor.app.media.DownloadedFragment;
import com.ralmetor.app.media.LocalSoundBoardFragment;
import com.ralmetor.app.media.PodcastSoundBoardFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachDrawerItemOpensItsScreenSetsItsTitleAndReportsIt() {
        MainActivity activity = AppHost.start().get();
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // There are six entries: the five fragment screens in the arrays below plus the privacy
        // entry at position 5.
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Home", activity.getSupportActionBar().getTitle());

        Class<?>[] screens = {HomeFragment.class, PodcastSoundBoardFragment.class,
                LocalSoundBoardFragment.class, ContactFragment.class, DownloadedFragment.class};
        String[] titles = {"Home", "Programas", "Jargões", "Contato", "Downloads"};
        for (int i = 0; i < screens.length; i++) {
            // The log is cleared on each pass so the analytics check only sees the entry from this
            // click.
            ShadowLog.clear();
            // The view passed is null, and the position and id are both i.
            drawer.performItemClick(null, i, i);
            AppHost.idle();
            assertEquals(screens[i],
                    activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            final String view = "screen_view: " + titles[i];
            // The analytics entry's message is "screen_view: " followed by the screen title, for
            // example "screen_view: Contato".
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals(view)));
        }

        // The last entry starts another activity rather than replacing the fragment, so it is
        // checked through the next started intent.
        drawer.performItemClick(null, 5, 5);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseAndPrivacyActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawer() {
        MainActivity activity = AppHost.start().get();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);

        // The same home item opens the drawer when it is closed and closes it when it is open.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(activity.findViewById(R.id.list_slidermenu)));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(activity.findViewById(R.id.list_slidermenu)));
    }

    /** Runs the drawer's slide to its end, as frames drawn over a second would. */
    private static void settle(DrawerLayout drawerLayout) {
        // Advancing the looper clock moves time forward, then computeScroll lets the drawer's
        // slide catch up with that clock, and the final idle runs whatever the end of the slide
        // posted.
        shadowOf(drawerLayout.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        AppHost.idle();
    }
}
