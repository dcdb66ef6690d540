/*
 * Wraps a feed entry as a podcast that can be stored in SQLite and shown as a list row with a
 * download or delete button. getContentValues and fromCursor map the wrapped item to and from the
 * table described in ModelMeta, and DatabaseManager uses them for save and reads.
 * populateListViewRow compares the entry's target file name with the activity's downloaded list
 * and its download queue to choose the row's state. delete removes the database row and then the
 * downloaded file, and announces the removal with a PODCAST_DELETED broadcast.
 */
package com.ralmetor.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import br.com.ralmetor.R;

import com.ralmetor.app.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.zenrara.android.listview.ListRowHolder;
import org.zenrara.android.listview.ListableItem;
import org.zenrara.syndication.model.RSSItem;
import org.zenrara.syndication.model.RSSItemDecorator;
import org.zenrara.util.FileHelper;

public class PodcastItem extends RSSItemDecorator implements ListableItem {

    public static final String PODCAST_ITEM_FILENAME = "PODCAST_ITEM_FILENAME";
    public static final String PODCAST_ITEM_POSITION = "PODCAST_ITEM_POSITION";

    /**
     * Broadcast action sent to this app's package after delete removes a row.
     */
    public static final String PODCAST_DELETED = "PODCAST_DELETED";
    public static final String PODCAST_DIR = "/Podcasts";
    /**
     * Type codes. PlayerHandler uses PODCAST_TYPE_LOCAL_FILES for bundled raw resources.
     */
    public static final int PODCAST_TYPE_LOCAL_FILES = 12;
    public static final int PODCAST_TYPE_JOKES = 10;
    public static final int PODCAST_TYPE_SHOW = 11;
    /**
     * Database row id. It is set only by fromCursor and stays 0 for items wrapped from a feed.
     */
    private long _id;
    private int listViewPosition;
    /**
     * When true, a downloaded item shows no button. Items built from a feed entry set it, and
     * items read from the database keep false and show the trash button.
     */
    protected boolean hideButton = false;

    public PodcastItem() {

    }


    public PodcastItem(RSSItem item) {
        super(item);
        hideButton = true;
    }

    /**
     * pubDate is stored as epoch milliseconds, so getPubDate must be non-null. _id is left out so
     * SQLite assigns it on insert.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ModelMeta.COLUMN_TITLE, rssItem.getTitle());
        values.put(ModelMeta.COLUMN_LINK, rssItem.getLink());
        values.put(ModelMeta.COLUMN_PUBDATE, rssItem.getPubDate().getTime());
        values.put(ModelMeta.COLUMN_DESCRIPTION, rssItem.getDescription());
        values.put(ModelMeta.COLUMN_CONTENT, rssItem.getContent());
        values.put(ModelMeta.COLUMN_ENCLOSURE, rssItem.getEnclosure());
        values.put(ModelMeta.COLUMN_IMAGE, rssItem.getImage());
        values.put(ModelMeta.COLUMN_DURATION, rssItem.getDuration());
        values.put(ModelMeta.COLUMN_AUTHOR, rssItem.getAuthor());
        values.put(ModelMeta.COLUMN_LENGTH, rssItem.getLength());
        return values;
    }

    /**
     * Reads each column by name, so the column order in the cursor does not matter.
     */
    public static PodcastItem fromCursor(Cursor cursor) {
        PodcastItem item = new PodcastItem();
        item._id = cursor.getLong(cursor.getColumnIndex(ModelMeta.COLUMN__ID));
        item.rssItem.setTitle(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_TITLE)));
        item.rssItem.setLink(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_LINK)));
        // Reverses getContentValues by turning the stored milliseconds back into a Date.
        item.rssItem.setPubDate(new Date(cursor.getLong(cursor.getColumnIndex(ModelMeta.COLUMN_PUBDATE))));
        item.rssItem.setDescription(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_DESCRIPTION)));
        item.rssItem.setContent(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_CONTENT)));
        item.rssItem.setEnclosure(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_ENCLOSURE)));
        item.rssItem.setDuration(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_DURATION)));
        item.rssItem.setImage(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_IMAGE)));
        item.rssItem.setAuthor(cursor.getString(cursor.getColumnIndex(ModelMeta.COLUMN_AUTHOR)));
        item.rssItem.setLength(cursor.getInt(cursor.getColumnIndex(ModelMeta.COLUMN_LENGTH)));

        return item;
    }

    /**
     * The insert result, -1 on failure, is discarded.
     */
    public void save(Context context) {
        DatabaseManager manager = new DatabaseManager(context);
        manager.insertPodcastItem(this);
    }

    @Override
    public int compareTo(ListableItem another) {
        return 0;
    }

    @Override
    public ListRowHolder getListViewRowHolder(View v) {
        RowHolder holder = new RowHolder();
        holder.title = v.findViewById(R.id.sound_board_row_title);
        holder.description = v.findViewById(R.id.sound_board_row_description);
        holder.date = v.findViewById(R.id.sound_board_row_date);
        holder.button = v.findViewById(R.id.sound_board_row_button);
        holder.progressBar = v.findViewById(R.id.sound_board_row_progress_bar);
        holder.stop = v.findViewById(R.id.progress_view_stop);
        holder.playPause = v.findViewById(R.id.progress_view_play_pause);
        holder.miniPlayerHolder = v.findViewById(R.id.row_mini_player);
        holder.seekBar = v.findViewById(R.id.progress_view_seek_bar);

        return holder;
    }

    private void hideView(View view, boolean h) {
        view.setVisibility(h ? View.GONE : View.VISIBLE);
    }

    @Override
    public void populateListViewRow(Context context, Object rowHolder, boolean isFirstRow, boolean isLastRow, int currentRowPosition) {
        final RowHolder holder = (RowHolder) rowHolder;
        this.listViewPosition = currentRowPosition;
        holder.title.setText(rssItem.getTitle());
        // Rows are tagged with their target file name so other code can find a row by file.
        holder.title.setTag(rssItem.getTargetFilename());

        // Day, the literal "de", the full month name and the year, in the device's default locale.
        SimpleDateFormat f = new SimpleDateFormat("dd 'de' MMMM yyyy", Locale.getDefault());
        holder.date.setText(f.format(rssItem.getPubDate()));

        // The feed description may hold HTML, so it is converted to plain text before display.
        String description = HtmlCompat.fromHtml(rssItem.getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        holder.description.setText(description);

        // Recycled rows may carry another item's visibility, so the button and progress bar are
        // reset first.
        holder.button.setVisibility(View.VISIBLE);
        hideView(holder.progressBar,true);
        final String filename = rssItem.getTargetFilename();

        holder.progressBar.setTag(filename);

        final MainActivity parent = (MainActivity) context;

        // Hidden only when the file is downloaded and hideButton is set. A downloaded item read
        // from the database keeps its trash button.
        hideView(holder.button, parent.getDownloadedPodcasts().contains(filename) && hideButton);

        // The row takes one of three states: downloaded shows trash, queued by enclosure URL shows
        // the progress bar, and anything else shows the download icon.
        if (parent.getDownloadedPodcasts().contains(filename)) {
            holder.button.setImageResource(R.drawable.swipeable_cell_big_trash_button);
        } else {

            if (parent.getDownloadQueueByEnclosureURL().containsKey(this.rssItem.getEnclosure())) {
                hideView(holder.button, true);
                hideView(holder.progressBar, false);
            } else {
                holder.button.setImageResource(R.drawable.table_view_download);
            }
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state is checked again at click time, so a download that finished after the
                // row was drawn leads to delete.
                if (parent.getDownloadedPodcasts().contains(filename)) {
                    delete(context);

                } else {
                    // The button is swapped for the progress bar only when the activity reports
                    // that the download was accepted.
                    if (parent.downloadPodcastItem(PodcastItem.this, holder)) {
                        hideView(holder.button, true);
                        hideView(holder.progressBar, false);

                    }
                }
            }
        });
    }

    /**
     * The file is deleted and the broadcast sent only when a database row with this _id was
     * removed. An item with _id 0 removes nothing unless a row has that id.
     */
    public boolean delete(Context context) {
        DatabaseManager manager = new DatabaseManager(context);
        boolean result = manager.deletePodcastItem(_id);
        if (result) {
            FileHelper fh = new FileHelper(context);
            fh.deleteFile(fh.getInternalPath() + "/" + getRssItem().getTargetFilename());
            Intent intent = new Intent(PODCAST_DELETED);
            intent.setPackage(context.getPackageName());
            context.getApplicationContext().sendBroadcast(intent);
        }

        return result;
    }

    /**
     * Simulates a tap, which deletes or starts a download depending on the row's current state.
     */
    public void showLoading(RowHolder holder) {
        holder.button.performClick();

    }

    /**
     * Caches the row's views, including the date view that bundled-audio rows hide.
     */
    public class RowHolder implements ListRowHolder {
        public TextView title;
        public TextView description;
        public TextView date;
        public ImageView button;
        public ProgressBar progressBar;
        public ImageView stop;
        public ImageView playPause;
        public LinearLayout miniPlayerHolder;
        public SeekBar seekBar;

    }

    @Override
    public String toString() {
        return "PodcastItem{" +
                "listViewPosition=" + listViewPosition +
                "\n\'rssItem=" + rssItem.toString() +
                "\n\', _id=" + _id +
                '}';
    }

    /**
     * Column names must match the literal CREATE_TABLE text, and TABLE_NAME must match the table
     * name written there.
     */
    public class ModelMeta {

        public static final String TABLE_NAME = "Poscast";

        public static final String COLUMN__ID = "_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_LINK = "link";
        public static final String COLUMN_PUBDATE = "pubDate";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_ENCLOSURE = "enclosure";
        public static final String COLUMN_AUTHOR = "author";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_LENGTH = "length";
        /**
         * _id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts without it get an id
         * assigned automatically. pubDate holds the millisecond long written by getContentValues.
         */
        public static final String CREATE_TABLE = "CREATE TABLE Poscast " +
                "(_id INTEGER PRIMARY KEY, " +
                "title TEXT, " +
                "link TEXT, " +
                "pubDate REAL, " +
                "description TEXT," +
                "content TEXT, " +
                "enclosure TEXT, " +
                "author TEXT, " +
                "duration TEXT, " +
                "image TEXT, " +
                "length INTEGER " +
                ");";

    }


}
