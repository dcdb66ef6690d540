/*
 * Checks the episode list opened from drawer position 1, with a local feed server started in
 * setUp. It covers the feed rows and a tap that opens the player, and a list built only from a
 * saved episode. It also covers the offline dialog and a failed fetch that offers a retry. The
 * last test takes one download from button tap, through a simulated DownloadManager completion, to
 * the app's files directory and the database, then deletes it from the Downloads screen.
 */
package com.ralmetor.app.media;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralmetor.R;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.model.DatabaseManager;
import com.ralmetor.app.model.PodcastItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zenrara.syndication.RSSFeedReader;
import org.zenrara.syndication.model.RSSItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PodcastSoundBoardFragmentTest {

    private MockWebServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.feedServer();
        activity = AppHost.start().get();
    }

    @After
    public void tearDown() throws Exception {
        // feedFailures is a static on AppHost, so it is reset here or a later test would inherit
        // the failure count.
        AppHost.feedFailures = 0;
        server.shutdown();
    }

    /**
     * Opens the episodes screen and waits until both feed rows are attached as child views.
     */
    private ListView episodes() {
        ListView list = ((PodcastSoundBoardFragment) AppHost.open(activity, 1)).getListView();
        AppHost.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFeedsEpisodesAndATapOpensThePlayer() {
        ListView list = episodes();
        View row = list.getChildAt(0);
        assertEquals("Episódio 1", text(row, R.id.sound_board_row_title));
        // The month is matched with \S+ so the check holds whatever language the month name is
        // rendered in, for example "02 de fevereiro 2023".
        assertTrue(text(row, R.id.sound_board_row_date).matches("02 de \\S+ 2023"));
        // The description is trimmed because its text can carry surrounding whitespace from the
        // feed.
        assertEquals("O primeiro episódio", text(row, R.id.sound_board_row_description).trim());

        list.performItemClick(row, 0, 0);
        AppHost.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StreamingFragment);
    }

    @Test
    public void withNoFeedItListsTheDownloadedEpisodesAndATapOpensThePlayer() throws Exception {
        // Parses the host's sample feed, takes its second item and saves it as a PodcastItem,
        // giving the list one stored episode.
        RSSItem item = RSSFeedReader.read(new ByteArrayInputStream(
                AppHost.feed("https://feeds.example/").getBytes("UTF-8"))).getRSSItems().get(1);
        new PodcastItem(item).save(activity);
        // The fragment is built through newInstance with the show type and committed by hand,
        // instead of through AppHost.open.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, PodcastSoundBoardFragment.newInstance(PodcastItem.PODCAST_TYPE_SHOW)).commit();
        AppHost.frames();
        ListView list = ((PodcastSoundBoardFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container)).getListView();
        // One row is expected: the saved second episode.
        AppHost.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Episódio 2", text(list.getChildAt(0), R.id.sound_board_row_title));

        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StreamingFragment);
    }

    @Test
    public void offlineShowsTheMustBeConnectedDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is set before the screen opens, and the dialog is read with no idling, so the
        // check happens as the screen is shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.open(activity, 1);
        assertEquals(activity.getString(R.string.must_be_connected_to_fetch_podcast),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedFetchOffersToFetchAgain() {
        // One failure is set up so the first fetch fails and the retry below can succeed.
        AppHost.feedFailures = 1;
        ListView list = ((PodcastSoundBoardFragment) AppHost.open(activity, 1)).getListView();
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feed_fetch_error), shadowOf(dialog).getMessage().toString());

        // The positive button fetches again, and the list then fills with both episodes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> list.getChildCount() == 2);
    }

    @Test
    public void aDownloadIsCopiedIntoTheAppAndSavedAndTheTrashButtonDeletesIt() throws Exception {
        // From API 29 on, the storage permission is neither asked for nor granted.
        ListView list = episodes();
        View button = list.getChildAt(0).findViewById(R.id.sound_board_row_button);
        View progress = list.getChildAt(0).findViewById(R.id.sound_board_row_progress_bar);
        // Tapping the row button queues a download, and the row's progress bar shows at once.
        button.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The host's DownloadManager fetches the file, then tells the app.
        long id = activity.getDownloadQueueById().keySet().iterator().next();
        DownloadManager.Request request = shadowOf(activity.getDownloadManager()).getRequest(id);
        // The request keeps the query string from the feed's enclosure URL.
        assertEquals(server.url("/audio/ep1.mp3?origem=feed").toString(), shadowOf(request).getUri().toString());
        File downloaded = new File(shadowOf(request).getDestination().getPath());
        // Robolectric's DownloadManager does not write the file, so the test creates the directory
        // and writes three bytes itself.
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), new byte[]{1, 2, 3});
        // The status must be successful before the completion broadcast, because the app reads it
        // when the broadcast arrives.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.idle();

        // The stored name is the URL's last path segment without its query, so
        // ".../ep1.mp3?origem=feed" becomes "ep1.mp3".
        File stored = new File(activity.getFilesDir(), "ep1.mp3");
        assertEquals(3, stored.length());
        // The downloaded copy is gone once it has been moved into the app's files, and the
        // progress bar is hidden again.
        assertFalse(downloaded.exists());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(1, new DatabaseManager(activity).fetchDownloadedPodcastInfo().size());

        // Drawer position 4 is the Downloads screen, which lists the one saved episode.
        ListView downloads = ((DownloadedFragment) AppHost.open(activity, 4)).getListView();
        AppHost.idleUntil(() -> downloads.getChildCount() == 1);
        View trash = downloads.getChildAt(0).findViewById(R.id.sound_board_row_button);
        assertEquals(R.drawable.swipeable_cell_big_trash_button,
                shadowOf(((android.widget.ImageView) trash).getDrawable()).getCreatedFromResId());
        trash.performClick();
        // Deletion is asynchronous, so the test waits for the adapter to empty before checking
        // both the file and the database.
        AppHost.idleUntil(() -> downloads.getAdapter().getCount() == 0);
        assertFalse(stored.exists());
        assertEquals(0, new DatabaseManager(activity).fetchDownloadedPodcastInfo().size());
    }
}
