/*
 * Abstract base fragment for sound-board lists, showing a list, a progress bar and an ad in one
 * layout. onCreateView inflates the layout and binds the ad container; onViewCreated finds the
 * list and progress bar, wraps dataSource in an adapter using rowLayout(), and adds an ad view.
 * Subclasses fill dataSource and call setActivityState to switch between the spinner, nothing, and
 * the list. A receiver registered in onActivityCreated and unregistered in onDestroy listens for
 * the player-stopped broadcast and hides the matching row's button.
 */
package com.ralmetor.app.media;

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
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.privarel.admanager.AdManager;
import br.com.ralmetor.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmetor.app.media.player.PlayerHandler;

import java.util.ArrayList;

import org.zenrara.android.listview.ListableItem;
import org.zenrara.android.listview.ListableItemListAdapter;

public abstract class SoundBoardFragment extends Fragment {
    /**
     * Package-private so the binding class in this package can assign it during ButterKnife.bind
     * in onCreateView.
     */
    @BindView(R.id.containerAd)
    ViewGroup adContainer;
    /**
     * Passed to the adapter in onViewCreated, and getDataSource hands out this same reference.
     */
    protected ArrayList<ListableItem> dataSource = new ArrayList<>();
    /**
     * Null until onViewCreated builds it.
     */
    protected ListableItemListAdapter mAdapter;
    protected ProgressBar mProgressBar;
    protected ListView listView;
    /**
     * One instance created with the fragment, so the object unregistered in onDestroy is the one
     * that was registered.
     */
    protected BroadcastReceiver broadcastReceiverStoppedPlaying = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stoppedPlayingAction(intent);
        }
    };

    /**
     * Display states that setActivityState maps onto the progress bar and list visibility.
     */
    protected enum ActivityStatus {
        REFRESHING, EMPTY, POPULATED
    }

    /**
     * GONE also frees the view's layout space, unlike INVISIBLE.
     */
    private void hideView(View v, boolean isHidden) {
        v.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Needs mProgressBar and listView, which onViewCreated sets, so call it only after that. EMPTY
     * hides both views.
     */
    protected void setActivityState(ActivityStatus state) {
        switch (state) {
            case REFRESHING:
                hideView(mProgressBar, false);
                hideView(listView, true);
                break;
            case EMPTY:
                hideView(mProgressBar, true);
                hideView(listView, true);
                break;
            case POPULATED:
                hideView(mProgressBar, true);
                hideView(listView, false);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the container only supplies layout params and the fragment
        // manager attaches the view.
        View view = inflater.inflate(R.layout.fragment_sound_board_list, container, false);
        // Binding here sets adContainer before onViewCreated reads it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.sound_board_activity_list);
        mProgressBar = view.findViewById(R.id.progress_bar_sound_board_fragment);

        // rowLayout() is read once here, so a subclass override changes the row view for every
        // item.
        mAdapter = new ListableItemListAdapter(getActivity(), dataSource, rowLayout());
        listView.setAdapter(mAdapter);

        View adView = AdManager.Companion.getIt().provideAdView(requireContext(), "interna_1");
        adContainer.addView(adView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // RECEIVER_NOT_EXPORTED and this flag overload are used only from API 33 on; older
        // releases take the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application context, not the activity, and must be paired with the
            // unregister in onDestroy.
            requireContext().getApplicationContext().registerReceiver(broadcastReceiverStoppedPlaying,
                    new IntentFilter(PlayerHandler.PLAYER_STOPED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().getApplicationContext().registerReceiver(broadcastReceiverStoppedPlaying,
                    new IntentFilter(PlayerHandler.PLAYER_STOPED));
        }
    }

    @Override
    public void onDestroy() {
        requireContext().getApplicationContext().unregisterReceiver(broadcastReceiverStoppedPlaying);
        super.onDestroy();
    }

    // Hides the row button of the visible row whose title is tagged with the stopped source.
    protected void stoppedPlayingAction(Intent intent) {
        // A missing extra gives null, and tag.equals(null) is false, so then no row matches.
        final String source = intent.getStringExtra(PlayerHandler.PLAYING_SOURCE);
        for (int i = 0; i <= listView.getLastVisiblePosition(); i++) {
            // getChildAt returns null for an index with no child, which the next check skips.
            View viewItem = listView.getChildAt(i);
            if (viewItem != null) {
                View title = viewItem.findViewById(R.id.sound_board_row_title);
                // Only the first matching row is changed because of the break below.
                if (title != null && title.getTag() != null && title.getTag().equals(source)) {
                    // Any row layout whose title carries a tag must also contain this button id.
                    ImageView button = viewItem.findViewById(R.id.sound_board_row_button);
                    button.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    public ListView getListView() {
        return listView;
    }

    public ArrayList<ListableItem> getDataSource() {
        return dataSource;
    }

    /**
     * Default row layout; subclasses override to use another.
     */
    protected int rowLayout() {
        return R.layout.sound_board_row;
    }
}
