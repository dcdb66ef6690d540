/*
 * Shows podcast episodes as a sound board. The episodes come either from a remote RSS feed or,
 * when the fragment is created with a null URL, from the downloaded-episodes database. newInstance
 * stores the URL and type as arguments, onCreate reads them, and onViewCreated picks the source by
 * comparing the URL with the PODCAST_URL_LOCAL marker. Both sources fill dataSource with
 * PodcastItem entries and notify mAdapter, so the shared row-click handler can open a
 * StreamingFragment for any row. A broadcast receiver on the application context watches for
 * finished downloads and updates the matching visible row.
 */
package com.ralmetor.app.media;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralmetor.R;

import com.ralmetor.app.analytics.AnalyticsTracker;
import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.model.DatabaseManager;
import com.ralmetor.app.model.PodcastItem;

import java.util.List;

import org.zenrara.syndication.RSSFeedFetcher;
import org.zenrara.syndication.model.RSSFeed;
import org.zenrara.syndication.model.RSSItem;
import org.zenrara.util.Log;

/**
 * Podcast fragment which uses the RSSFeedFetcher service to get a Podcast Feed XML and parse it into a Sound Board
 */
public class PodcastSoundBoardFragment extends SoundBoardFragment {
    public static String PODCAST_URL = "PODCAST_URL";
    public static String PODCAST_URL_LOCAL = "PODCAST_URL_LOCAL";
    public static String PODCAST_TYPE = "PODCAST_TYPE";
    private String podcastURLString = "";

    private int podcastType = -1;

    private boolean refreshing = false;

    AnalyticsTracker analyticsTracker = new AnalyticsTracker();

    /**
     * A null URL becomes the PODCAST_URL_LOCAL marker, so
     * newInstance(PodcastItem.PODCAST_TYPE_SHOW) later selects database mode in onViewCreated.
     */
    public static PodcastSoundBoardFragment newInstance(String podcastURLString, int podcastType) {
        PodcastSoundBoardFragment fragment = new PodcastSoundBoardFragment();

        Bundle bundle = new Bundle(2);
        if (podcastURLString != null) {
            bundle.putString(PODCAST_URL, podcastURLString);
        } else {
            bundle.putString(PODCAST_URL, PODCAST_URL_LOCAL);
        }
        bundle.putInt(PODCAST_TYPE, podcastType);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static PodcastSoundBoardFragment newInstance(int podcastType) {
        return newInstance(null, podcastType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments bundle set by newInstance. onViewCreated calls equals on
        // podcastURLString, so it must not be null.
        podcastURLString = getArguments().getString(PODCAST_URL);
        podcastType = getArguments().getInt(PODCAST_TYPE);

    }

    @Override
    public void onResume() {
        super.onResume();

        analyticsTracker.sendView(getActivity(), getString(R.string.tracker_programas));
    }

    private MainActivity getParent() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any real URL goes to fetchPodcasts; only the exact marker string reads the database
        // instead.
        if (!podcastURLString.equals(PODCAST_URL_LOCAL)) {
            fetchPodcasts();
        } else {

            // Local mode: shows downloaded podcasts from the database instead of a remote feed. The
            // views change on the main thread only.
            setActivityState(ActivityStatus.REFRESHING);
            AsyncTask<Void, Void, List<PodcastItem>> task = new AsyncTask<Void, Void, List<PodcastItem>>() {

                @Override
                protected List<PodcastItem> doInBackground(Void... objects) {
                    DatabaseManager databaseManager = new DatabaseManager(getActivity());
                    return databaseManager.fetchDownloadedPodcastInfo();

                }

                @Override
                protected void onPostExecute(List<PodcastItem> results) {
                    super.onPostExecute(results);

                    setActivityState(ActivityStatus.POPULATED);

                    // Clearing before addAll keeps a repeated view creation from appending a
                    // second copy of the downloads.
                    dataSource.clear();
                    dataSource.addAll(results);

                    mAdapter.notifyDataSetChanged();

                }
            };

            task.execute();
        }
        // A row position maps to its PodcastItem in dataSource, in feed mode and in local mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The cast assumes every dataSource entry is a PodcastItem, which holds for both
                // fill paths in this class.
                RSSItem rssItem = ((PodcastItem) dataSource.get(position)).getRssItem();

                StreamingFragment streaming = StreamingFragment.newInstance(rssItem);
                // The streaming screen replaces the activity's frame_container and is added to the
                // back stack, so Back returns to this list.
                getActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.frame_container, streaming).addToBackStack(null).setCustomAnimations(R.anim.enter_from_right, R.anim
                        .exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).commit();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // From API 33 the receiver is registered as not exported, so only this app's own
        // broadcasts with this action reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter("Poscast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter("Poscast"));
        }
    }

    /**
     * The broadcast carries the episode URL in the enclosure extra. Rows are found by a progress
     * bar whose tag holds that same URL.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Log.d("PBA", "onReceive download");

            String enclosureURL = intent.getStringExtra("enclosure");
            // Scans child views up to the last visible position and stops at the first row whose
            // tag matches the enclosure URL.
            for (int i = 0; i <= listView.getLastVisiblePosition(); i++) {
                View childView = listView.getChildAt(i);
                if (childView != null) {
                    View progressBar = childView.findViewById(R.id.sound_board_row_progress_bar);
                    if (progressBar != null) {
                        if (progressBar.getTag() != null && progressBar.getTag().equals(enclosureURL)) {
                            childView.findViewById(R.id.sound_board_row_button).setVisibility(View.VISIBLE);
                            childView.findViewById(R.id.sound_board_row_progress_bar).setVisibility(View.GONE);
                            ImageView imageView = childView.findViewById(R.id.sound_board_row_button);
                            imageView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must unregister from the same application context used in onActivityCreated.
        requireContext().getApplicationContext().unregisterReceiver(onComplete);

    }

    /**
     * Refreshes the activity's download button first, then fetches only when online. The
     * refreshing flag drops a second call made while a fetch is running. Both success and failure
     * clear the flag, so a later retry can start.
     */
    private void fetchPodcasts() {
        getParent().updateButtonDownload();

        if (getParent().isOnline()) {

            if (!refreshing) {
                refreshing = true;
                setActivityState(ActivityStatus.REFRESHING);

                RSSFeedFetcher.fetchItems(podcastURLString, new RSSFeedFetcher.ResultHandler() {
                    @Override
                    public void onSuccess(RSSFeed feed) {
                        // The list is replaced, not appended, one PodcastItem per feed item.
                        dataSource.clear();
                        // A feed with 12 items, for example, leaves dataSource with 12 PodcastItem
                        // rows in feed order.
                        for (int i = 0; i < feed.getRSSItems().size(); i++) {
                            RSSItem rssItem = feed.getRSSItems().get(i);
                            dataSource.add(new PodcastItem(rssItem));
                        }

                        mAdapter.notifyDataSetChanged();
                        setActivityState(ActivityStatus.POPULATED);
                        refreshing = false;
                    }

                    @Override
                    public void onFailure() {
                        // Sets EMPTY, then checks getActivity() for null, since the fragment may
                        // have been detached while the fetch ran.
                        setActivityState(ActivityStatus.EMPTY);
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(getString(R.string.feed_fetch_error));
                            // The positive button retries by calling fetchPodcasts again. By the
                            // time it is clicked, refreshing has been reset, because the flag is
                            // cleared right after the dialog is shown.
                            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchPodcasts();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                        refreshing = false;
                    }
                });

            }

        } else {
            // Offline: the progress bar and list are hidden and an error dialog offers only a
            // dismiss button; nothing retries automatically.
            setActivityState(ActivityStatus.EMPTY);

            mProgressBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            // Dialog if we are not connected to the internet.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.error));
            builder.setMessage(getString(R.string.must_be_connected_to_fetch_podcast));
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }

    }
}
