/*
 * Checks the clip list opened from drawer position 2. Tapping a clip's row button plays its raw
 * resource through the activity's player and swaps the icon to stop. When the clip ends, the row
 * goes back to play. A second tap stops the clip early and clears the playing file name.
 */
package com.ralmetor.app.media;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralmetor.R;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalSoundBoardFragmentTest {

    /**
     * Returns the drawable resource the button's image was inflated from, so icons can be compared
     * by id.
     */
    private static int icon(ImageView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aClipPlaysFromItsRawFileAndItsButtonTogglesPlayAndStop() {
        MainActivity activity = AppHost.start().get();
        ListView clips = ((LocalSoundBoardFragment) AppHost.open(activity, 2)).getListView();
        // Waits until both rows are laid out as child views, since getChildAt only sees rows that
        // are attached.
        AppHost.idleUntil(() -> clips.getChildCount() == 2);
        assertEquals("Olá, ouvinte", ((TextView) clips.getChildAt(1).findViewById(R.id.sound_board_row_title)).getText().toString());
        ImageView button = clips.getChildAt(0).findViewById(R.id.sound_board_row_button);
        assertEquals(R.drawable.play_button_cell, icon(button));

        button.performClick();
        // For a raw clip, the playing file name is the resource id written as a decimal string.
        assertEquals(Integer.toString(R.raw.bom_dia), activity.getPlayer().getPlayingFileName());
        assertTrue(activity.getPlayer().isMediaPlayerPlaying());
        assertEquals(R.drawable.stop_button_cell, icon(button));

        // The clip ends: the player's stop broadcast resets the row.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Sixty-one seconds of looper time carry the clip past its end, so the player is idle
        // again.
        assertFalse(activity.getPlayer().isMediaPlayerPlaying());
        assertEquals(R.drawable.play_button_cell, icon(button));

        // Two taps in a row start and then stop the clip, leaving no file name and the play icon.
        button.performClick();
        button.performClick();
        assertFalse(activity.getPlayer().isMediaPlayerPlaying());
        assertEquals("", activity.getPlayer().getPlayingFileName());
        assertEquals(R.drawable.play_button_cell, icon(button));
    }
}
