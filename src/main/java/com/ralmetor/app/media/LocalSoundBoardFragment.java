/*
 * Shows a sound board of audio clips bundled with the app, built from a JSON array in the raw
 * resource audios. onViewCreated loads the list only when dataSource is empty, so a recreated view
 * reuses rows the fragment already holds. Loading reads and parses the resource on a background
 * task and appends the items on the main thread. When the player reports a stop,
 * stoppedPlayingAction resets the play icon of the matching visible row.
 */
package com.ralmetor.app.media;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.ralmetor.R;

import com.ralmetor.app.analytics.AnalyticsTracker;
import com.ralmetor.app.media.listview.BundledAudioItem;
import com.ralmetor.app.media.player.PlayerHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.zenrara.android.listview.ListableItem;

/**
 * Sound board with bundled audio files
 */
public class LocalSoundBoardFragment extends SoundBoardFragment {
    private boolean isLoading = false;
    private AnalyticsTracker analyticsTracker = new AnalyticsTracker();

    public LocalSoundBoardFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dataSource lives on the fragment, not on the view. When the view is recreated, an
        // existing list is shown again without reloading.
        if (dataSource.size() == 0) {
            loadDataSource();
        } else {
            setActivityState(ActivityStatus.POPULATED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticsTracker.sendView(getActivity(), getString(R.string.tracker_jargoes));

    }

    @Override
    protected void stoppedPlayingAction(Intent intent) {
        // Only the first visible row whose title tag equals the PLAYING_SOURCE extra gets its
        // button set back to the play image. Rows off screen are not touched.
        String playingSource = intent.getStringExtra(PlayerHandler.PLAYING_SOURCE);
        for (int i = 0; i <= listView.getLastVisiblePosition(); i++) {
            View childView = listView.getChildAt(i);
            if (childView != null) {
                View textView = childView.findViewById(R.id.sound_board_row_title);
                if (textView != null) {
                    if (textView.getTag() != null && textView.getTag().equals(playingSource)) {
                        ImageView btn = childView.findViewById(R.id.sound_board_row_button);
                        btn.setImageResource(R.drawable.play_button_cell);
                        break;
                    }
                }
            }
        }
    }

    private void loadDataSource() {
        // isLoading stops a second task from starting while one is running. Only onPostExecute
        // resets it.
        if (!isLoading && dataSource.size() == 0) {
            isLoading = true;
            dataSource.clear();

            setActivityState(ActivityStatus.REFRESHING);

            // The background task calls getResources(), which needs the fragment to be attached,
            // so loading stops here when it is not.
            if (!isAdded()) {
                return;
            }

            AsyncTask<Void, Void, List<ListableItem>> task = new AsyncTask<Void, Void, List<ListableItem>>() {

                @Override
                protected List<ListableItem> doInBackground(Void... params) {
                    InputStream inputStream = getResources().openRawResource(R.raw.audios);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try {
                        // Copies the stream one byte at a time until read() returns -1 at end of
                        // stream.
                        int i = inputStream.read();
                        while (i != -1) {
                            byteArrayOutputStream.write(i);
                            i = inputStream.read();
                        }
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // toString() decodes the bytes with the platform default charset.
                    String jsonString = byteArrayOutputStream.toString();
                    // Filled here and handed to the main thread, which owns dataSource.
                    List<ListableItem> items = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        // Each array element needs the string fields filename, title and subtitle.
                        // A missing field throws, and the catch keeps the items parsed before it.
                        // For example, a bad third entry yields a two-item list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BundledAudioItem audioFile = new BundledAudioItem();
                            audioFile.setFileName(jsonArray.getJSONObject(i).getString("filename"));
                            audioFile.setTitle(jsonArray.getJSONObject(i).getString("title"));
                            audioFile.setDescription(jsonArray.getJSONObject(i).getString("subtitle"));
                            items.add(audioFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return items;
                }

                @Override
                protected void onPostExecute(List<ListableItem> items) {
                    super.onPostExecute(items);
                    isLoading = false;
                    // Items are appended rather than replacing the list, which relies on
                    // dataSource having been empty when loading began.
                    dataSource.addAll(items);
                    mAdapter.notifyDataSetChanged();
                    setActivityState(ActivityStatus.POPULATED);
                }
            };

            task.execute();
        }
    }


}
