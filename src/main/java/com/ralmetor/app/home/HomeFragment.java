/*
 * Runs the home screen: a button that starts or stops the online radio through MainActivity, a
 * list filled from the blog feed at AppConfigManager.config.urlBlog, and an AudioFragment in a
 * child container. The button's image follows MainActivity.isPlayingOnlineRadio and is refreshed
 * after each tap, on each resume, and on each EVENT_CONNECT_SERVICE broadcast. The receiver for
 * that broadcast is registered only between onResume and onPause. The fragment must be hosted by
 * MainActivity, since getParent casts the activity to it.
 */
package com.ralmetor.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.ralmetor.R;

import com.ralmetor.app.analytics.AnalyticsTracker;
import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.main.RSSAdapter;
import com.ralmetor.app.media.AudioFragment;
import com.ralmetor.app.services.appconfig.AppConfigManager;

import java.util.ArrayList;

import org.zenrara.syndication.RSSFeedFetcher;
import org.zenrara.syndication.model.RSSFeed;

/**
 * First screen: the live radio control, the blog's latest posts and the clips and episodes tabs.
 */
public class HomeFragment extends Fragment {

    private AnalyticsTracker analyticsTracker = new AnalyticsTracker();
    private ImageView radioButton;
    // Follows the service's state, which it broadcasts on every start, pause and stop.
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRadioButton();
        }
    };

    private MainActivity getParent() {
        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radioButton = view.findViewById(R.id.home_radio_button);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state picks the action: stop the player if the radio plays, else
                // start it; the image is then set from the new state at once.
                if (getParent().isPlayingOnlineRadio()) {
                    getParent().getMediaPlayerService().stopMediaPlayer();
                } else {
                    getParent().playOnlineRadio();
                }
                updateRadioButton();
            }
        });

        ListView blogList = view.findViewById(R.id.home_blog_list);
        // The list starts empty and is filled later by the fetch callback.
        final RSSAdapter rssAdapter = new RSSAdapter(getActivity(), new ArrayList<>(), R.layout.social_item_row);
        blogList.setAdapter(rssAdapter);
        RSSFeedFetcher.fetchItems(AppConfigManager.config.urlBlog, new RSSFeedFetcher.ResultHandler() {
            @Override
            public void onSuccess(RSSFeed rssFeed) {
                // Items are appended to the list; on failure nothing is done, so the list stays
                // empty.
                rssAdapter.addAll(rssFeed.getRSSItems());
            }

            @Override
            public void onFailure() {
            }
        });

        // Only on first creation: after a recreation the child fragment manager restores the
        // AudioFragment itself, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.home_audio_container, new AudioFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRadioButton();
        // The export flag exists only from TIRAMISU; RECEIVER_NOT_EXPORTED takes broadcasts from
        // this app only, and older versions use the call without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().getApplicationContext().registerReceiver(serviceReceiver,
                    new IntentFilter(MainActivity.EVENT_CONNECT_SERVICE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().getApplicationContext().registerReceiver(serviceReceiver,
                    new IntentFilter(MainActivity.EVENT_CONNECT_SERVICE));
        }
        analyticsTracker.sendView(getActivity(), getString(R.string.tracker_home));
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        requireContext().getApplicationContext().unregisterReceiver(serviceReceiver);
        super.onPause();
    }

    private void updateRadioButton() {
        radioButton.setImageResource(getParent().isPlayingOnlineRadio()
                ? R.drawable.stop_button_cell : R.drawable.play_button_cell);
    }
}
