/*
 * Shows one sound bundled with the app as a list row and lets its button start or stop that sound.
 * The list framework first calls getListViewRowHolder to cache the row's views, then
 * populateListViewRow to fill them. populateListViewRow turns the file name into a raw resource id
 * and compares it with the name the activity's PlayerHandler reports as playing. That comparison
 * picks a play or stop icon. Each click toggles between starting this resource and stopping the
 * player, and it changes the icon at once.
 */
package com.ralmetor.app.media.listview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.ralmetor.R;

import com.ralmetor.app.main.MainActivity;

import org.zenrara.android.listview.ListRowHolder;
import org.zenrara.android.listview.ListableItem;

public class BundledAudioItem implements ListableItem {

    /**
     * Recomputed on every populateListViewRow from fileName. It stays 0 when no raw resource of
     * that name exists, and the click handler then does nothing.
     */
    private int idOfFilename;
    private String title;
    private String description;
    private String fileName;
    /**
     * Overwritten with the list position each time the row is populated.
     */
    private int currentRowPosition;

    public int getCurrentRowPosition() {
        return currentRowPosition;
    }

    public void setCurrentRowPosition(int currentRowPosition) {
        this.currentRowPosition = currentRowPosition;
    }

    public int getIdOfFilename() {
        return idOfFilename;
    }

    public void setIdOfFilename(int idOfFilename) {
        this.idOfFilename = idOfFilename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Every pair of items compares as equal.
     */
    @Override
    public int compareTo(ListableItem another) {
        return 0;
    }

    @Override
    public ListRowHolder getListViewRowHolder(View v) {
        RowHolder holder = new RowHolder();
        holder.title = v.findViewById(R.id.sound_board_row_title);
        holder.description = v.findViewById(R.id.sound_board_row_description);
        // Bundled sounds carry no date, so the date view is hidden for these rows.
        v.findViewById(R.id.sound_board_row_date).setVisibility(View.GONE);

        holder.button = v.findViewById(R.id.sound_board_row_button);

        holder.progressBar = v.findViewById(R.id.sound_board_row_progress_bar);

        holder.stop = v.findViewById(R.id.progress_view_stop);
        holder.playPause = v.findViewById(R.id.progress_view_play_pause);
        holder.miniPlayerHolder = v.findViewById(R.id.row_mini_player);
        holder.seekBar = v.findViewById(R.id.progress_view_seek_bar);
        return holder;
    }

    @Override
    public void populateListViewRow(Context context, Object rowHolder, boolean isFirstRow, boolean isLastRow, int currentRowPosition) {

        Context applicationContext = context.getApplicationContext();
        // The hosting context must be a MainActivity, or this cast throws ClassCastException.
        MainActivity parent = (MainActivity) context;
        this.currentRowPosition = currentRowPosition;

        final RowHolder holder = (RowHolder) rowHolder;
        holder.title.setText(title);
        holder.description.setText(this.description);

        // Raw resource name is the file name without its extension
        String soundId = this.fileName;
        // Worked example: "bell.mp3" has its first dot at 4, so it becomes "bell". "a.b.mp3" cuts
        // at the last dot and becomes "a.b". ".wav" has its dot at 0, so it fails the check and is
        // used whole.
        int endindex = fileName.indexOf(".");
        if (endindex > 0)
            soundId = this.fileName.substring(0, fileName.lastIndexOf("."));

        // getIdentifier returns 0 when no resource of type raw has this name in the app package.
        idOfFilename = applicationContext.getResources().getIdentifier(soundId, "raw", applicationContext.getPackageName());
        holder.title.setTag(Integer.toString(idOfFilename));
        // PlayerHandler.playFileWithId stores the resource id as a decimal string, so the same
        // text form is compared here. Both branches set the icon because a recycled row may still
        // show the icon of its last item.
        if (parent.getPlayer().getPlayingFileName().equals(Integer.toString(idOfFilename))) {
            holder.button.setImageResource(R.drawable.stop_button_cell);
        } else {
            holder.button.setImageResource(R.drawable.play_button_cell);
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 means no matching resource, so the click is ignored.
                if (idOfFilename != 0) {
                    if (!parent.getPlayer().getPlayingFileName().equals(Integer.toString(idOfFilename))) {
                        holder.button.setImageResource(R.drawable.stop_button_cell);

                        // Stops the activity's media player service before the local player starts
                        // this resource. playFileWithId also stops any earlier local clip first.
                        parent.getMediaPlayerService().stopMediaPlayer();
                        parent.getPlayer().playFileWithId(idOfFilename);
                    } else {
                        // This row is the one playing, so a click stops playback and restores the
                        // play icon.
                        holder.button.setImageResource(R.drawable.play_button_cell);
                        parent.getPlayer().stopMediaPlayer();
                    }
                }
            }
        });

    }

    /**
     * Caches the row's views once, so populateListViewRow does not look them up again for each
     * item.
     */
    class RowHolder implements ListRowHolder {
        public TextView title;
        public TextView description;

        public ImageView button;
        public ProgressBar progressBar;
        public ImageView stop;
        public ImageView playPause;
        public LinearLayout miniPlayerHolder;
        public SeekBar seekBar;
    }

}
