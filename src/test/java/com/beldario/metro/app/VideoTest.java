/*
 * Covers the YouTube side of the app. It checks the playlist sync that SecondActivity starts and
 * that fills the ptnews table, the tabbed playlist screen and the playlist video list, and
 * YoutubePlayer. It also checks the channel playlist screen, the offline toast, and
 * DataBaseHelper's age text and cursor closing. first() is the shared database read used by the
 * checks. syncPlaylists and offlineWifiOnlyDevice are also called from other test classes. Tests
 * that stop the "feed" service restart it in finally, so a failing assertion does not leave later
 * tests without it.
 */
package com.beldario.metro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.metro.stubs.Host;
import com.beldario.metro.stubs.StandIns;
import com.google.android.youtube.player.YouTubePlayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Before
    public void setUp() throws Exception {
        Host.platformCrypto();
        StandIns.startAll();
    }

    /**
     * Opens a fresh DataBaseHelper's readable database, runs the raw query with its arguments and
     * returns column 0 of the first row, closing the cursor before returning. Every caller here
     * passes a query that yields at least one row.
     */
    private static String first(String sql, String... args) {
        Cursor c = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private static int playlists() {
        return Integer.parseInt(first("SELECT COUNT(*) FROM ptnews"));
    }

    /** Runs the launcher's playlist sync until every playlist of the feed is stored. */
    static void syncPlaylists() throws Exception {
        // Starting the launcher activity is what kicks off the sync. Success is judged only by the
        // row count reaching the 52 the feed yields.
        Robolectric.buildActivity(SecondActivity.class).setup();
        assertTrue(Host.waitFor(30, () -> playlists() == 52));
    }

    @Test
    public void playlistSyncStoresEveryPageAndFetchesAgainWithoutDateAfterError() throws Exception {
        StandIns.stop("feed");
        try {
            // With the feed down, runs the started services so the sync fails and queues its next
            // PickDataYoutube start.
            Robolectric.buildActivity(SecondActivity.class).setup();
            Host.runStartedServices();
            final ArrayList<Intent> retries = new ArrayList<Intent>();
            assertTrue(Host.waitFor(20, () -> {
                // peekNextStartedService does not take the intent off the queue, so the queued
                // retry can still run after the feed is back.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
                if (next != null && next.getComponent().getClassName().equals(PickDataYoutube.class.getName())) {
                    retries.add(next);
                    return true;
                }
                return false;
            }));
            // The retry carries neither "date" nor "start-index", so it starts again from the
            // first page instead of resuming.
            assertFalse(retries.get(0).hasExtra("date"));
            assertFalse(retries.get(0).hasExtra("start-index"));
        } finally {
            StandIns.start("feed");
        }
        // All 52 rows arriving after the restart shows the retry completed the sync.
        assertTrue(Host.waitFor(30, () -> playlists() == 52));
        // the order key holds the calendar month, zero-padded, so it sorts as time does
        assertEquals("2014-01-01-00:00:00", first("SELECT updated FROM ptnews WHERE playlistId=?", "PLbreaking01"));
    }

    /**
     * Switches the pager without animation and idles the looper so the page's fragment is created.
     * It then finds the fragment by the tag "android:switcher:<pager id>:<position>", which
     * FragmentPagerAdapter gives its pages.
     */
    private static View page(ListPlayList_Activity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    @Test
    public void playlistScreenShowsRecentNewsAndYearTabsAndOpensAPlaylist() throws Exception {
        syncPlaylists();
        final ListPlayList_Activity activity = Robolectric.buildActivity(ListPlayList_Activity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // There is a Recent tab, then News, then one tab per year, newest year first.
        assertEquals(Arrays.asList("Recent", "News", "2014", "2013"), titles);
        final ListView recent = (ListView) page(activity, 0).findViewById(R.id.lvl_listview);
        assertTrue(Host.waitFor(20, () -> recent.getAdapter().getCount() == 21));
        // The first Recent row shows its age as relative text.
        assertEquals("30 minutes ago", ((TextView) recent.getAdapter().getView(0, null, recent).findViewById(R.id.txt_hours)).getText().toString());
        assertEquals(12, ((ListView) page(activity, 1).findViewById(R.id.lvl_listview)).getCount());
        assertEquals(26, ((ListView) page(activity, 2).findViewById(R.id.lvl_listview)).getCount());
        ListView year = (ListView) page(activity, 3).findViewById(R.id.lvl_listview);
        assertEquals(26, year.getCount());
        View row = year.getAdapter().getView(0, null, year);
        // the year's newest playlist first
        assertEquals("Metro Show 12", ((TextView) row.findViewById(R.id.lvl_title)).getText().toString());
        // Tapping a year row opens the video list with a "data" JSON whose pgm_name equals the
        // row's title and whose channel_id is that playlist's id.
        year.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListVideos_Activity1.class.getName(), next.getComponent().getClassName());
        JSONObject data = new JSONObject(next.getStringExtra("data"));
        assertEquals(((TextView) row.findViewById(R.id.lvl_title)).getText(), data.getString("pgm_name"));
        assertTrue(data.getString("channel_id").startsWith("PLshow"));
    }

    @Test
    public void playlistScreenOpensWithNoTabsBeforeAnyPlaylistIsStored() throws Exception {
        ListPlayList_Activity activity = Robolectric.buildActivity(ListPlayList_Activity.class).setup().get();
        // With an empty ptnews table the pager has no pages at all, not even Recent or News.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    private static ListVideos_Activity1 videos(String channel) throws Exception {
        // Builds only the fields the video list reads from its "data" extra. channel is either a
        // playlist id or "latestnews".
        String data = new JSONObject().put("description", "d").put("image_url", "http://localhost:8313/img/p.png")
                .put("channel_id", channel).put("pgm_name", "p").toString();
        return Robolectric.buildActivity(ListVideos_Activity1.class, new Intent().putExtra("data", data)).setup().get();
    }

    @Test
    public void videoListShowsThePlaylistWithAgesAndOpensThePlayerAtTheTappedRow() throws Exception {
        ListVideos_Activity1 activity = videos("PLbreaking01");
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertTrue(Host.waitFor(20, () -> list.getAdapter().getCount() == 3));
        assertEquals(View.VISIBLE, list.getVisibility());
        TextView newest = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_hours);
        TextView oldest = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.txt_hours);
        // Age text keeps its two leading spaces. The newest row is drawn red and the oldest gray.
        assertEquals("  5 hours", newest.getText().toString());
        assertEquals(Color.RED, newest.getCurrentTextColor());
        assertEquals(Color.GRAY, oldest.getCurrentTextColor());

        // Passing a null view still fires the item listener with position 1.
        list.performItemClick(null, 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayer.class.getName(), play.getComponent().getClassName());
        YoutubePlayer player = Robolectric.buildActivity(YoutubePlayer.class, play).setup().get();
        shadowOf(player.getMainLooper()).idle();
        YouTubePlayerView view = (YouTubePlayerView) player.findViewById(R.id.youtube_view);
        // The player cues the whole playlist, starts at the tapped row (index 1) at 100 ms, and is
        // playing.
        assertEquals(Arrays.asList("v0001metro", "v0002metro", "v0003metro"), view.cuedVideos);
        assertEquals(1, view.cuedIndex);
        assertEquals(100, view.cuedTimeMillis);
        assertTrue(view.playing);
        // When launched from a list, back only finishes the player and starts nothing, unlike a
        // single video.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(null, shadowOf(player).getNextStartedActivity());

        activity.findViewById(R.id.btn_home).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleVideoPlaysAndItsEndOrBackOpensThePlaylists() throws Exception {
        // A JSON with only video_id cues that one video.
        Intent one = new Intent().putExtra("json", "{\"video_id\":\"v0007metro\"}");
        YoutubePlayer player = Robolectric.buildActivity(YoutubePlayer.class, one).setup().get();
        shadowOf(player.getMainLooper()).idle();
        YouTubePlayerView view = (YouTubePlayerView) player.findViewById(R.id.youtube_view);
        assertEquals(Arrays.asList("v0007metro"), view.cuedVideos);
        // The end of the video, like back below, opens the playlist screen. After the end the
        // player also finishes.
        view.stateListener.onVideoEnded();
        assertEquals(ListPlayList_Activity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());

        player = Robolectric.buildActivity(YoutubePlayer.class, one).setup().get();
        player.onBackPressed();
        assertEquals(ListPlayList_Activity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsChannelListsUploadsAndFailedFetchOrEmptyPlaylistShowsReloadThatFetchesAgain() throws Exception {
        final ListView uploads = (ListView) videos("latestnews").findViewById(R.id.listView1);
        assertTrue(Host.waitFor(20, () -> uploads.getAdapter().getCount() == 42));
        // a playlist with no videos: the feed has no entry array
        final View empty = videos("PLshow05").findViewById(R.id.btn_reload);
        assertTrue(Host.waitFor(20, () -> empty.getVisibility() == View.VISIBLE));
        StandIns.stop("feed");
        try {
            final ListVideos_Activity1 activity = videos("PLsports01");
            final View reload = activity.findViewById(R.id.btn_reload);
            // A failed fetch shows the same reload button.
            assertTrue(Host.waitFor(20, () -> reload.getVisibility() == View.VISIBLE));
            StandIns.start("feed");
            // A reload click fetches again once the feed is back. The three rows arrive and the
            // button is hidden.
            reload.performClick();
            final ListView list = (ListView) activity.findViewById(R.id.listView1);
            assertTrue(Host.waitFor(20, () -> list.getAdapter().getCount() == 3));
            assertEquals(View.GONE, reload.getVisibility());
        } finally {
            StandIns.start("feed");
        }
    }

    /** Wi-Fi down on a device without a mobile radio. */
    static void offlineWifiOnlyDevice() {
        // Marks Wi-Fi DISCONNECTED and removes the mobile network entirely, so the device has no
        // connection of any kind.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    @Test
    public void offlineListsShowTheNoConnectionToast() throws Exception {
        offlineWifiOnlyDevice();
        videos("PLbreaking01");
        // The toast text is compared exactly, spaces included. ListVideos_Activity2 still inflates
        // its list while offline.
        assertEquals("  NO Internet Connection...    ", toast());
        ShadowToast.reset();
        ListVideos_Activity2 other = Robolectric.buildActivity(ListVideos_Activity2.class).setup().get();
        assertEquals("  NO Internet Connection...    ", toast());
        assertNotNull(other.findViewById(R.id.listView1));
    }

    @Test
    public void channelPlaylistsScreenListsThemOnline() throws Exception {
        ListVideos_Activity2 activity = Robolectric.buildActivity(ListVideos_Activity2.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        // Online, the channel screen lists 50 playlists and shows no toast.
        assertTrue(Host.waitFor(20, () -> list.getAdapter().getCount() == 50));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storedPlaylistAgesCountWholeMonthsFromUtcTimesInAnyDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The device zone is set away from UTC so ages only come out right if the stored "Z" times
        // are read as UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Writes rows 3 hours and 45 days (1080 hours) old. The 3-hour row gets the later
            // "updated" key so it sorts first.
            for (int hours : new int[] {3, 45 * 24}) {
                ContentValues row = new ContentValues();
                row.put("playlistId", "PL" + hours);
                row.put("title", "Breaking News " + hours);
                row.put("lupdated", utc.format(new Date(System.currentTimeMillis() - hours * 3600000L)));
                row.put("updated", hours == 3 ? "2026-01-02" : "2026-01-01");
                row.put("years", "2026");
                db.getWritableDatabase().insert("ptnews", null, row);
            }
            // Both queries must return the two rows in the same order. The 45-day-old row counts
            // as one whole month, and the 3-hour row reads "3 hours".
            for (ArrayList<JSONObject> rows : Arrays.asList(db.getplaylist("2026"), db.getplaylistnews())) {
                assertEquals("3 hours", rows.get(0).getString("time"));
                assertEquals("1 month", rows.get(1).getString("time"));
            }
        } finally {
            // Restores the zone so other tests keep the original default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void everyQueryClosesItsCursor() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // A PageList row for page 1, template 1, lets getPage(1, 1) find a row while getPage(2, 1)
        // finds none, so both outcomes run.
        ContentValues page = new ContentValues();
        page.put("page_no", 1);
        page.put("template", 1);
        db.getWritableDatabase().insert("PageList", null, page);
        int open = ShadowCloseGuard.getErrors().size();
        db.getLastUpdatedptnews();
        db.getLastUpdated();
        db.getPagesDetails();
        db.getPage(1, 1);
        db.getPage(2, 1);
        db.getTabsyearsptnews();
        db.getplaylist("2014");
        db.getplaylistnews();
        db.getVideoList("recent");
        db.getLastVideoList("recent");
        // The count of close-guard reports must not grow across the calls; each helper has to
        // close its cursor on every outcome.
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    private static String toast() {
        // Reads the text from the latest toast's custom view (textView1). It throws if no toast
        // was shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
    }
}
