/*
 * Hosts the navigation drawer and its screens, binds to the media player service, and runs podcast
 * downloads through the system DownloadManager. A download starts at downloadPodcastItem, which
 * checks storage permission and connectivity, enqueues a request and records it in two maps, one
 * keyed by enclosure URL and one by download id. The onComplete receiver later copies the finished
 * file into the app's internal path, saves a PodcastItem, broadcasts the file name and reloads
 * downloadedPodcasts. playSource reads that same list to choose between a local file descriptor
 * and the remote enclosure. mediaPlayerService is only set once the service connects, and until
 * then playOnlineRadio and playSource return without doing anything.
 */
package com.ralmetor.app.main;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.privarel.admanager.AdManager;
import br.com.privarel.lgpd.privacymenu.UseAndPrivacyActivity;
import br.com.privarel.lgpd.util.widget.PrivacyNoticeBottomSheetDialog;
import br.com.ralmetor.R;

import com.ralmetor.app.contact.ContactFragment;
import com.ralmetor.app.drawer.NavDrawerItem;
import com.ralmetor.app.drawer.NavDrawerListAdapter;
import com.ralmetor.app.home.HomeFragment;
import com.ralmetor.app.media.DownloadedFragment;
import com.ralmetor.app.media.LocalSoundBoardFragment;
import com.ralmetor.app.media.PodcastSoundBoardFragment;
import com.ralmetor.app.media.player.PlayerHandler;
import com.ralmetor.app.model.PodcastItem;
import com.ralmetor.app.services.appconfig.AppConfigManager;
import com.ralmetor.app.services.mediaplayer.MediaPlayerService;
import com.ralmetor.app.services.mediaplayer.PlayingSource;
import com.ralmetor.app.services.mediaplayer.StatefulMediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.zenrara.syndication.model.RSSItem;
import org.zenrara.util.FileHelper;
import org.zenrara.util.Log;
import org.zenrara.util.Util;

/**
 * Implements the service client interface so that, after setClient in onServiceConnected, the
 * service can report player start, success and errors to the three callbacks below, which only
 * log.
 */
public class MainActivity extends AppCompatActivity implements MediaPlayerService.IMediaPlayerServiceClient {

    /**
     * Action of the package-scoped broadcast sent from onServiceConnected, telling listeners that
     * getMediaPlayerService no longer returns null.
     */
    public static String EVENT_CONNECT_SERVICE = "service-mediaplayer-conneted";

    public static final String DOWNLOADED_FILE = "`DOWNLOADED_FILE";
    private static final String PRIVACY_POLICY = "privacyPolicy";
    private boolean mBound;
    private DownloadManager downloadManager;
    private MediaPlayerService mediaPlayerService;
    /**
     * Maps an in-flight enclosure URL to its download id. The URL is put with 0 before enqueue and
     * overwritten with the real id afterwards, so containsKey in startDownload already rejects a
     * second request for the same URL.
     */
    private ConcurrentHashMap<String, Long> downloadQueueByEnclosureURL = new ConcurrentHashMap<>();
    /**
     * Maps a download id to its feed item; onComplete reads it for the target filename and removes
     * the entry, together with its URL entry, once the download is reported.
     */
    private ConcurrentHashMap<Long, RSSItem> downloadQueueById = new ConcurrentHashMap<>();
    /**
     * File names in the app's internal path, as returned by getFilesInAppAtPath(""); compared
     * against getTargetFilename to tell whether an item is already downloaded.
     */
    private List<String> downloadedPodcasts = new ArrayList<>();
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;
    /**
     * Saved by downloadPodcastItem so that onRequestPermissionsResult can act on the same row
     * after a grant.
     */
    PodcastItem currentPodcastItem;
    PodcastItem.RowHolder holder;
    private FileHelper fileHelper;

    private StatefulMediaPlayer mMediaPlayer;
    private PlayerHandler mPlayer;

    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // Falls back to 0 when the extra is absent.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);

                // An id with no row left in DownloadManager gives an empty cursor, so nothing is
                // copied.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        fileName = fileName.substring(7);
                        RSSItem downloadItem = downloadQueueById.get(downloadId);
                        // Ids this activity did not enqueue are left alone. The cursor is closed
                        // here because the return also skips the close, the map cleanup and
                        // downloadManager.remove below.
                        if (downloadItem == null) {
                            c.close();
                            return;
                        }
                        String targetFilename = downloadItem.getTargetFilename();
                        Log.i("PBA", "received file ->" + fileName);
                        try {
                            // The source is deleted, and the item saved and announced, only when
                            // the copy did not throw, since they share the try.
                            FileHelper.copyDirectoryOneLocationToAnotherLocation(new File(fileName),
                                    new File(fileHelper.getInternalPath() + "/" + targetFilename));
                            fileHelper.deleteFile(fileName);
                            PodcastItem item = new PodcastItem(downloadItem);
                            item.save(MainActivity.this);
                            Intent intentInBackground = new Intent("Poscast");
                            intentInBackground.setPackage(MainActivity.this.getPackageName());
                            intentInBackground.putExtra("enclosure", downloadItem.getTargetFilename());
                            getApplicationContext().sendBroadcast(intentInBackground);
                            // Reloaded so that startDownload treats the item as downloaded and
                            // playSource plays it from the local copy.
                            downloadedPodcasts = fileHelper.getFilesInAppAtPath("");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                c.close();
            }
            // Runs whatever the status, so a failed download frees its URL and can be requested
            // again.
            if (downloadQueueById.containsKey(downloadId)) {
                if (downloadQueueById.get(downloadId).getEnclosure() != null) {
                    downloadQueueByEnclosureURL.remove(downloadQueueById.get(downloadId).getEnclosure());
                    downloadQueueById.remove(downloadId);
                }
            }
            // For a completed download this also drops its file, which was copied out already or,
            // when the copy failed, is to be downloaded again.
            downloadManager.remove(downloadId);
        }
    };
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("MainActivity", "service connected");
            MediaPlayerService.MediaPlayerBinder binder = (MediaPlayerService.MediaPlayerBinder) service;
            mediaPlayerService = binder.getService();
            mediaPlayerService.setClient(MainActivity.this);
            mBound = true;
            // Takes the source the service already reports, so playback started before this
            // binding is known here.
            playingSource = mediaPlayerService.getPlayingSource();

            Intent intent = new Intent(EVENT_CONNECT_SERVICE);
            intent.setPackage(MainActivity.this.getPackageName());
            getApplicationContext().sendBroadcast(intent);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d("MainActivity", "service disconnected");
            mBound = false;
        }
    };
    private PlayingSource playingSource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The connection callback arrives later on the main thread, so mediaPlayerService stays
        // null for the rest of onCreate.
        bindToService();

        mPlayer = new PlayerHandler(this);

        mTitle = mDrawerTitle = getTitle();

        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        // A TypedArray must be recycled after use; this happens once the icon ids have been copied
        // into the drawer items.
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        navDrawerItems = new ArrayList<>();

        for (int i = 0; i < navMenuTitles.length; i++) {
            // An index without an icon entry yields -1 as the resource id.
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1)));
        }
        navMenuIcons.recycle();

        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Opening the drawer shows the activity title, and closing it restores mTitle, the title
        // of the current screen.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.slider_menu,
                R.string.slider_menu) {
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // After recreation the fragment manager restores the previous fragment, so the home screen
        // is only added on a fresh start.
        if (savedInstanceState == null) {
            displayView(0);
        }
        // Both are assigned before onResume, which reads fileHelper.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        fileHelper = new FileHelper(this);
        // The overload with an export flag exists from API 33; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        loadInterstitial();

        checkShowPrivacyDialog();
        requestNotificationPermissions();

        // The instance is not kept; displayView and playOnlineRadio later read
        // AppConfigManager.config.
        new AppConfigManager(this);
    }

    /**
     * Asks for POST_NOTIFICATIONS on API 33 and above with request code 199.
     * onRequestPermissionsResult does nothing with this grant, since it only acts on
     * WRITE_EXTERNAL_STORAGE.
     */
    private void requestNotificationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS,};
            ActivityCompat.requestPermissions(this,
                    permissions,
                    199);
        }
    }

    /**
     * Shows the privacy notice on every creation until onClickUnderstand stores the PRIVACY_POLICY
     * flag as true.
     */
    private void checkShowPrivacyDialog() {
        if (!Util.getSharedBoolean(this, PRIVACY_POLICY, false)) {
            if (getSupportFragmentManager() != null) {
                PrivacyNoticeBottomSheetDialog dialog = new PrivacyNoticeBottomSheetDialog();
                dialog.setListener(new PrivacyNoticeBottomSheetDialog.PrivacyNoticeListener() {
                    @Override
                    public void onClickHiperLink(String url) {
                        startActivity(UseAndPrivacyActivity.Companion.launchIntent(
                                MainActivity.this,
                                url
                        ));
                    }

                    @Override
                    public void onClickUnderstand() {
                        Util.setShared(MainActivity.this, PRIVACY_POLICY, true);
                    }
                });
                dialog.show(getSupportFragmentManager());
            }
        }
    }

    public void loadInterstitial() {
        AdManager.Companion.getIt().showInterstitial(this, "interstitial_1");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens or closes the drawer by hand, and the item is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /* ****************************************************************************
     * Download Podcast
     ******************************************************************************/
    public boolean downloadPodcastItem(PodcastItem podcastItem, PodcastItem.RowHolder holder) {
        // The row is saved before the permission check so a later grant can use it. Returns true
        // only when a new download was enqueued; false means permission is missing, the device is
        // offline, or the item is already downloaded or queued.
        this.currentPodcastItem = podcastItem;
        this.holder = holder;

        if (haveStoragePermission()) {
            return startDownload(podcastItem.getRssItem());
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the internal folder, so files added or removed while the activity was paused
        // are seen.
        downloadedPodcasts = fileHelper.getFilesInAppAtPath("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the application context, so it is unregistered there too.
        getApplicationContext().unregisterReceiver(onComplete);
        unbindService(mConnection);
    }

    /**
     * Enqueues a request into the public Downloads folder under the item's target filename, hidden
     * from notifications and the downloads UI. When offline, an alert is shown and false is
     * returned.
     */
    private boolean startDownload(RSSItem rssItem) {

        boolean success = false;
        if (isOnline()) {
            String downloadHttp = rssItem.getEnclosure();
            // The item counts as taken if its file already sits in the internal path or its URL is
            // still queued.
            if (downloadedPodcasts.contains(rssItem.getTargetFilename()) ||
                    downloadQueueByEnclosureURL.containsKey(downloadHttp)) {
                Log.w("PBA", "Already Downloading " + downloadHttp);
            } else {
                success = true;
                downloadQueueByEnclosureURL.put(downloadHttp, 0L);
                Uri downloadUri = Uri.parse(downloadHttp);
                // Makes sure the Downloads directory exists before the request names it as
                // destination.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle(rssItem.getTitle());
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        rssItem.getTargetFilename());
                request.setVisibleInDownloadsUi(false);

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                long downloadId = downloadManager.enqueue(request);

                // Replaces the 0 placeholder with the real id; the id map is what lets onComplete
                // find the item.
                downloadQueueByEnclosureURL.put(downloadHttp, downloadId);
                downloadQueueById.put(downloadId, rssItem);
            }
        } else {
            showAlertWithMessage(getString(R.string.must_be_online));
        }
        return success;
    }

    /**
     * Returns false and asks for permission when not granted; the download is not started in that
     * case. From API 29 DownloadManager writes to the public Downloads folder without it.
     */
    public boolean haveStoragePermission() {
        // The permission is only checked from API 23 through 28. Below 23 it is granted at
        // install, and from 29 the existing comment above applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission");
                return true;
            } else {
                Log.e("Permission error", "You have asked for permission");
                // Request code 1; the result is matched by permission name, not by this code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //you dont need to worry about these stuff below api level 23 or from 29
            Log.e("Permission error", "You already have the permission");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request comes back with empty arrays.
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }

        // Only the first entry is checked; on grant the saved row's button is clicked again, which
        // starts the download and shows loading.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            currentPodcastItem.showLoading(holder);
        }
    }

    private void showAlertWithMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(getString(R.string.close), null);
        builder.setMessage(message)
                .setTitle(getString(R.string.error));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Scans the running services for MediaPlayerService by class name. From API 26,
     * getRunningServices only returns the caller's own services, which is all this check needs.
     */
    private boolean hasMediaPlayerServiceRunning() {
        ActivityManager manager = (ActivityManager) MainActivity.this.getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.ralmetor.app.services.mediaplayer.MediaPlayerService".equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the service is not yet running, it is started before binding so that it outlives the
     * binding; with BIND_AUTO_CREATE alone it would stop on unbind.
     */
    public void bindToService() {
        final Intent serviceIntent = new Intent(this, MediaPlayerService.class);
        if (hasMediaPlayerServiceRunning() == true) {
            Log.d("bindToService", "running service");
            bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
        } else {
            Log.d("bindToService", "not running service");
            startService(serviceIntent);
            bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onInitializePlayerStart(String s) {
        Log.d("MediaService", "onInitializePlayerStart");
    }

    @Override
    public void onInitializePlayerSuccess() {
        Log.d("MediaService", "onInitializePlayerSuccess");
    }

    @Override
    public void onError() {
        Log.d("MediaService", "onError");
    }

    /**
     * Stops whatever is playing and streams the configured URL under the "Rádio ao vivo" label.
     */
    public void playOnlineRadio() {
        if (this.mediaPlayerService == null) {
            return;
        }
        this.mediaPlayerService.getMediaPlayer();
        this.mediaPlayerService.stopMediaPlayer();
        playingSource = PlayingSource.ONLINE_RADIO;
        this.mediaPlayerService.initializePlayerWithUrl(AppConfigManager.config.urlStreaming, playingSource, "Rádio ao vivo");
    }


    /**
     * Null-safe, since playingSource stays null until the service connects or something plays.
     * Once bound, the service's own source is taken, since its stop clears it.
     */
    public boolean isPlayingOnlineRadio() {
        if (mediaPlayerService != null) {
            playingSource = mediaPlayerService.getPlayingSource();
        }
        return playingSource != null && playingSource.equals(PlayingSource.ONLINE_RADIO);
    }


    /**
     * Stops the current playback first. A downloaded item plays from a descriptor on its internal
     * copy, and any other item streams its enclosure. If the descriptor cannot be opened, nothing
     * plays and the player stays stopped.
     */
    public void playSource(RSSItem rssItem) {
        if (this.mediaPlayerService == null) {
            return;
        }
        this.mediaPlayerService.stopMediaPlayer();
        if (downloadedPodcasts.contains(rssItem.getTargetFilename())) {
            FileDescriptor fd = fileDescriptorWithTargetFilename(rssItem.getTargetFilename());
            if (fd != null) {
                Log.d("playSource", "Playing local file");
                playingSource = PlayingSource.LOCAL_FILE;
                this.mediaPlayerService.initializePlayerWithUrl(fd, playingSource, rssItem.getTargetFilename(),
                        rssItem.getTitle());
            }
        } else {
            Log.d("playSource", "Playing remote enclosure");
            playingSource = PlayingSource.SHOWS;
            this.mediaPlayerService.initializePlayerWithUrl(rssItem.getEnclosure(), playingSource,
                    rssItem.getTitle());
        }
    }

    public MediaPlayerService getMediaPlayerService() {
        return mediaPlayerService;
    }

    /**
     * Builds the same internal path that onComplete copies to and returns the descriptor, or null
     * when the file cannot be opened. Before opening, setReadable(true, false) grants read access
     * to all users.
     */
    public FileDescriptor fileDescriptorWithTargetFilename(String targetFilename) {
        String fileName = new FileHelper(this).getInternalPath() + "/" + targetFilename;
        File file = new File(fileName);
        file.setReadable(true, false);
        try {
            // The stream stays open so the returned descriptor remains valid
            FileInputStream inputStream = new FileInputStream(file);
            try {
                return inputStream.getFD();
            } catch (Exception e) {
                Log.e("Error", "Exception: " + e);
            }
        } catch (Exception e) {
            Log.e("Error", "Exception: " + e);
        }
        return null;
    }


    /* ****************************************************************************
     * Drawer Menu
     ******************************************************************************/
    private void displayView(int position) {
        // Positions follow the order of R.array.nav_drawer_items. Positions 0 to 4 swap the
        // fragment in frame_container. Position 5 opens the privacy screen as its own activity and
        // leaves fragment null, so the error is logged and the drawer stays open.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                // Positions 1 and 4 read AppConfigManager.config.urlProgramas.
                fragment = PodcastSoundBoardFragment.newInstance(AppConfigManager.config.urlProgramas, PodcastItem.PODCAST_TYPE_SHOW);
                break;
            case 2:
                fragment = new LocalSoundBoardFragment();
                break;
            case 3:
                fragment = new ContactFragment();
                break;
            case 4:
                fragment = DownloadedFragment.newInstance(AppConfigManager.config.urlProgramas, PodcastItem.PODCAST_TYPE_SHOW);
                break;
            case 5:
                startActivity(UseAndPrivacyActivity.Companion.launchIntent(this, null));
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(navMenuTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Stores the title in mTitle so that closing the drawer restores it.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer state once restoration is done.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passed on so the toggle can update its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            displayView(position);
        }
    }

    /**
     * True only when there is an active network and it reports connected; the server itself is not
     * contacted.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Returns the live map, not a copy, so changes by callers affect the duplicate checks in
     * startDownload.
     */
    public ConcurrentHashMap<Long, RSSItem> getDownloadQueueById() {
        return downloadQueueById;
    }

    public PlayerHandler getPlayer() {
        return mPlayer;
    }

    public List<String> getDownloadedPodcasts() {
        return downloadedPodcasts;
    }

    /**
     * Reloads the downloaded-file list from the internal path, the same as onResume.
     */
    public void updateButtonDownload() {
        downloadedPodcasts = fileHelper.getFilesInAppAtPath("");
    }

    public ConcurrentHashMap<String, Long> getDownloadQueueByEnclosureURL() {
        return downloadQueueByEnclosureURL;
    }

    public void setDownloadedPodcasts(List<String> downloadedPodcasts) {
        this.downloadedPodcasts = downloadedPodcasts;
    }
}
