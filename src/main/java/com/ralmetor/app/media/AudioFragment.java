/*
 * Hosts a two-page tabbed pager: a sound board of bundled clips and a page of show episodes
 * fetched from a configured feed URL. The view is inflated in onCreateView. onViewCreated then
 * attaches a TabsPagerAdapter, built on the child fragment manager, to the ViewPager and binds the
 * sliding tab strip to that pager. The adapter creates each page fragment lazily on first request
 * and keeps it in a field for reuse. Page count and tab titles both come from the same TITLES
 * array.
 */
package com.ralmetor.app.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ralmetor.R;

import com.astuetz.PagerSlidingTabStrip;
import com.ralmetor.app.model.PodcastItem;
import com.ralmetor.app.services.appconfig.AppConfigManager;

import org.zenrara.util.Log;

public class AudioFragment extends Fragment
{
    private Context                    context;
    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public AudioFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept from onCreate, which runs after the fragment is attached, so getActivity() returns
        // the host activity here.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_audio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Locate the ViewPager
        viewPager = view.findViewById(R.id.sound_board_activity_page_adapter);
        // Set the ViewPagerAdapter into ViewPager
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        // The adapter is built on getChildFragmentManager() so the page fragments are nested in,
        // and owned by, this fragment rather than the activity.
        viewPager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        PagerSlidingTabStrip tabs = view.findViewById(R.id.sliding_tab_strip_pager);
        tabs.setShouldExpand(true);
        tabs.setBackgroundColor(getActivity().getResources().getColor(R.color.pb_anti_flash_white));

        // setViewPager must follow setAdapter, because the strip reads its tab count and titles
        // from the pager's adapter.
        tabs.setViewPager(viewPager);

        // overriding default onPageChangeListener
        tabs.setOnPageChangeListener(mOnPageChangeListener);

    }

    /**
     * Positions 0 and 1 map to the two cached page fragments. TITLES has two entries, so getCount
     * returns 2 and the null fallback in getItem is reached only for other positions.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter
    {

        private LocalSoundBoardFragment buzzWordsFragment;
        private PodcastSoundBoardFragment episodesFragment;
        private Context                    ctx;

        private final String[]             TITLES = {"Jargões", "Programas"};

        public TabsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {

            // position must lie in 0..1, since any other index throws
            // ArrayIndexOutOfBoundsException on TITLES.
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:

                    if (buzzWordsFragment == null)
                    {
                        buzzWordsFragment = new LocalSoundBoardFragment();
                        Log.i("PBA", "loaded buzzWordsFragment");
                    }
                    return buzzWordsFragment;

                case 1:
                    if (episodesFragment == null)
                    {
                        // The episodes page fetches its feed from the configured URL as shows.
                        episodesFragment = PodcastSoundBoardFragment.newInstance(AppConfigManager.config
                                .urlProgramas, PodcastItem.PODCAST_TYPE_SHOW);
                        Log.i("PBA", "loaded episodesFragment");
                    }
                    return episodesFragment;

            }

            return null;
        }

        @Override
        public int getCount()
        {
            return TITLES.length;
        }
    }


}
