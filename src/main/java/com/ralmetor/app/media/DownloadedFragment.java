/*
 * Lists podcast episodes saved to the device, read from the local database on a background task
 * and shown in the inherited list view. onCreate reads back the arguments set by newInstance.
 * onActivityCreated then registers a broadcast receiver on the application context, wires row
 * clicks and triggers the first load. Each matching broadcast reruns populateListView, which
 * replaces dataSource in full and refreshes mAdapter. Tapping a row opens a StreamingFragment for
 * the item and asks the activity's player to play its downloaded file.
 */
package com.ralmetor.app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import br.com.ralmetor.R;

import com.ralmetor.app.analytics.AnalyticsTracker;
import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.model.DatabaseManager;
import com.ralmetor.app.model.PodcastItem;

import java.util.List;

import org.zenrara.syndication.model.RSSFeed;
import org.zenrara.util.Log;

/**
 * Downloaded files screen
 */
public class DownloadedFragment extends SoundBoardFragment
{
	public static String PODCAST_URL = "PODCAST_URL";
	public static String PODCAST_URL_LOCAL = "PODCAST_URL_LOCAL";
	public static String PODCAST_TYPE = "PODCAST_TYPE";
    private RSSFeed rssFeed;

    private String podcastURLString = "";

    private int podcastType = -1;

    private boolean refreshing = false;

    private AnalyticsTracker analyticsTracker = new AnalyticsTracker();

    /**
     * A null URL is stored as the PODCAST_URL_LOCAL marker, so onCreate always finds a string. For
     * example, newInstance(PodcastItem.PODCAST_TYPE_SHOW) stores that marker along with the show
     * type.
     */
    public static DownloadedFragment newInstance(String podcastURLString, int podcastType)
    {
        DownloadedFragment fragment = new DownloadedFragment();

        Bundle bundle = new Bundle(2);
        if (podcastURLString != null)
        {
            bundle.putString(PODCAST_URL, podcastURLString);
        }
        else
        {
            bundle.putString(PODCAST_URL, PODCAST_URL_LOCAL);
        }
        bundle.putInt(PODCAST_TYPE, podcastType);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static DownloadedFragment newInstance(int podcastType)
    {
        return newInstance(null, podcastType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires that the fragment was created through newInstance, which is what sets the
        // arguments bundle.
        podcastURLString = getArguments().getString(PODCAST_URL);
        podcastType = getArguments().getInt(PODCAST_TYPE);

    }

    private MainActivity getParent()
    {
        return (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state image is looked up in the activity's view hierarchy, not in this
        // fragment's view. It is set as the list's empty view, so it shows whenever dataSource has
        // no rows.
        ImageView imageView = getActivity().findViewById(android.R.id.empty);
        imageView.setVisibility(View.VISIBLE);
        listView.setEmptyView(imageView);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        analyticsTracker.sendView(getActivity(), getString(R.string.tracker_downloads));
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

        // From API 33 the exported flag is passed. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out. The download action and PODCAST_DELETED share one receiver, so either
        // one reloads the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter("Poscast"), Context.RECEIVER_NOT_EXPORTED);
            requireContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter(PodcastItem.PODCAST_DELETED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter("Poscast"));
            requireContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter(PodcastItem.PODCAST_DELETED));
        }

        // Item selection
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The row position indexes dataSource directly; after populateListView, dataSource
                // holds only PodcastItem entries.
                PodcastItem podcastItem = (PodcastItem) dataSource.get(position);
                StreamingFragment streaming = StreamingFragment.newInstance(podcastItem.getRssItem());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, streaming).addToBackStack(null).setCustomAnimations(R.anim.enter_from_right, R.anim
                        .exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).commit();

                ((MainActivity) getActivity()).getPlayer().playFileWithName(podcastItem.getRssItem()
                        .getTargetFilename(), PodcastItem.PODCAST_TYPE_SHOW);
            }
        });

        populateListView();
    }

	/**
	 * Any matching broadcast reloads the whole list from the database rather than updating a
	 * single row.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			Log.d("PBA", "onReceive download");
			populateListView();
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters from the same application context used for registration, so the receiver
		// does not outlive this fragment.
		requireContext().getApplicationContext().unregisterReceiver(onComplete);

	}

    public void populateListView() {
        // The refreshing state is set before the task starts. onPostExecute switches to POPULATED
        // even when the result is empty, and the empty view then shows.
        setActivityState(ActivityStatus.REFRESHING);

        AsyncTask<Void, Void, List<PodcastItem>> task = new AsyncTask<Void, Void, List<PodcastItem>>()
        {

            @Override
            protected List<PodcastItem> doInBackground(Void... objects)
            {

                // Runs off the main thread so the database read does not block the UI.
                DatabaseManager databaseManager = new DatabaseManager(getActivity());
                return databaseManager.fetchDownloadedPodcastInfo();

            }

            @Override
            protected void onPostExecute(List<PodcastItem> results)
            {
                super.onPostExecute(results);

                setActivityState(ActivityStatus.POPULATED);

                // Clearing first means a reload triggered by a broadcast replaces the rows instead
                // of duplicating them.
                dataSource.clear();
                dataSource.addAll(results);

                mAdapter.notifyDataSetChanged();

            }
        };

        task.execute();
    }
}
