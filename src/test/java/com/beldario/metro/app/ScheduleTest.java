/*
 * Drives the channel schedule screen (Programs) and the live player (PalyerActivity) under
 * Robolectric, against the local services that setUp starts before every test. tileJson builds the
 * launch JSON for the "001" tile from the pages feed, and both screens are opened with it. The
 * schedule test checks the day groups, how many of today's slots are still listed, that only one
 * group is open at a time, and that a tapped row hands the same JSON on to the player. The offline
 * test expects no groups at all. The player test fires the media-ready callback itself, then
 * checks the mute toggle, the drag gestures for volume and brightness, and the close button.
 */
package com.beldario.metro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldario.metro.stubs.Host;
import com.beldario.metro.stubs.StandIns;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Before
    public void setUp() throws Exception {
        Host.platformCrypto();
        StandIns.startAll();
    }

    /** The "001" tile's launch JSON, as SecondActivity hands it to Programs. */
    private static String tileJson() throws Exception {
        // Reads the whole page body, takes its "data" array and returns {"url": second comma
        // field} for the first row whose channel_id starts with "001,". For example, a channel_id
        // of "001,xyz" gives {"url":"xyz"}. The loop has no bound, so a feed without such a row
        // ends with getJSONObject throwing past the last index, and the test fails there.
        try (InputStream in = new URL("http://localhost:" + StandIns.PAGES_PORT + "/").openStream()) {
            JSONArray rows = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            for (int i = 0; ; i++) {
                String channel = rows.getJSONObject(i).getString("channel_id");
                if (channel.startsWith("001,")) {
                    return new JSONObject().put("url", channel.split(",")[1]).toString();
                }
            }
        }
    }

    @Test
    public void scheduleListsServedDaysWithTodaysEndedLeftOutAndOpensThePlayer() throws Exception {
        String json = tileJson();
        Intent intent = new Intent().putExtra("json", json);
        Programs programs = Robolectric.buildActivity(Programs.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) programs.findViewById(R.id.expandableListView1);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The schedule fills in after setup rather than during it, so this polls through
        // Host.waitFor (limit 20) until the adapter holds three day groups.
        assertTrue(Host.waitFor(20, () -> adapter.getGroupCount() == 3));
        TextView day = (TextView) adapter.getGroupView(1, false, null, list).findViewById(R.id.txt_header_date);
        // Group 1 is tomorrow: now plus 86,400,000 ms (24 × 3600 × 1000), formatted dd-MM-yyyy the
        // same way the header is.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 86400000L)), day.getText());
        // Zero-padded "HH:mm" strings sort lexically in time order, so compareTo below works as a
        // time comparison.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        int onAir = 0;
        // A served day has eight slots. Each time listed here is the start of a following slot, so
        // a slot counts as ended once the next one has started. At "10:30", 03:00, 06:00 and 09:00
        // are earlier, so onAir = 3 and today lists 8 − 3 = 5 rows, with the 09:00 show still on
        // air. At exactly "09:00", compareTo returns 0 and that slot is not counted.
        for (String[] slot : new String[][] {{"03:00"}, {"06:00"}, {"09:00"}, {"12:00"}, {"15:00"}, {"18:00"}, {"21:00"}}) {
            onAir += slot[0].compareTo(now) < 0 ? 1 : 0;
        }
        assertEquals(8 - onAir, adapter.getChildrenCount(0));
        assertEquals(8, adapter.getChildrenCount(1));
        View first = adapter.getChildView(0, 0, false, null, list);
        // Only the first row of today carries the visible playing marker; tomorrow's first row
        // keeps it GONE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_playing).getVisibility());
        assertEquals(View.GONE, adapter.getChildView(1, 0, false, null, list).findViewById(R.id.txt_playing).getVisibility());

        // Expanding group 0 must collapse group 1, so at most one day is open at a time.
        list.expandGroup(1);
        list.expandGroup(0);
        assertFalse(list.isGroupExpanded(1));
        // A child tap starts the player with the unchanged launch JSON and finishes the schedule
        // screen.
        list.performItemClick(first, 1, 0);
        Intent play = shadowOf(programs).getNextStartedActivity();
        assertEquals(PalyerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(json, play.getStringExtra("json"));
        assertTrue(programs.isFinishing());

        // the stored schedule shows at once on the next visit
        programs = Robolectric.buildActivity(Programs.class, intent).setup().get();
        // There is no wait here: the three groups must exist as soon as setup returns.
        assertEquals(3, ((ExpandableListView) programs.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void offlineWifiOnlyDeviceFetchesNoSchedule() throws Exception {
        // Uses VideoTest's helper: Wi-Fi disconnected and no mobile network.
        VideoTest.offlineWifiOnlyDevice();
        Programs programs = Robolectric.buildActivity(Programs.class, new Intent().putExtra("json", tileJson())).setup().get();
        // The condition is never true, so this only lets the full limit of 2 pass, giving any
        // fetch time to land. The returned false is ignored on purpose.
        Host.waitFor(2, () -> false);
        assertEquals(0, ((ExpandableListView) programs.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void playerPlaysTheDecryptedAddressMutesAdjustsAndCloses() throws Exception {
        PalyerActivity player = Robolectric.buildActivity(PalyerActivity.class, new Intent().putExtra("json", tileJson())).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.palyer_view);
        ShadowVideoView shadow = shadowOf(video);
        // The VideoView's path comes from the tile's url field.
        assertEquals("http://localhost:8313/video/metro-live.mp4", shadow.getVideoPath());

        // what VideoView does once its media player is ready
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        controller.setAnchorView(video);
        MediaPlayer media = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadow.getVideoPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        media.setDataSource(shadow.getVideoPath());
        shadow.getOnPreparedListener().onPrepared(media);
        // Runs main-looper work posted within two simulated seconds, after which the p_layout
        // overlay must be GONE.
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, player.findViewById(R.id.p_layout).getVisibility());

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 7 rather than 0 shows the second click restores the earlier level instead
        // of a fixed one.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        View sound = controller.findViewById(R.id.btn_sound);
        sound.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.btnxml_mute, shadowOf(sound.getBackground()).getCreatedFromResId());
        sound.performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.btnxml_volume, shadowOf(sound.getBackground()).getCreatedFromResId());

        int width = player.getResources().getDisplayMetrics().widthPixels;
        // A swipe near the right edge raises STREAM_MUSIC by exactly one step (7 to 8), and
        // txt_sound shows it zero-padded as "08".
        drag(controller.findViewById(R.id.sound_layer), width - 5);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("08", ((TextView) controller.findViewById(R.id.txt_sound)).getText());
        // The same swipe near the left edge shows lay_brig and sets the window's screenBrightness
        // instead of the volume. The result is compared with a 0.001 tolerance.
        drag(controller.findViewById(R.id.sound_layer), 5);
        assertEquals(View.VISIBLE, controller.findViewById(R.id.lay_brig).getVisibility());
        assertEquals(0.93f, player.getWindow().getAttributes().screenBrightness, 0.001);

        controller.findViewById(R.id.btn_pback).performClick();
        assertTrue(player.isFinishing());
    }

    /**
     * Sends ACTION_DOWN at (x, 300) at time 0 and ACTION_MOVE at (x, 200) at 50 ms: a 100-pixel
     * upward swipe with no ACTION_UP. Only x decides which side's gesture the view sees.
     */
    private static void drag(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, 200, 0));
    }
}
