/*
 * Checks where each kind of tile leads from SecondActivity, then tests the web page and the
 * comments form on their own. Tiles from all five pages are indexed by the first comma part of
 * their channel_id. Tapping one returns the intent Robolectric recorded, and its target and extras
 * are compared with the tile's tag.
 */
package com.beldario.metro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldario.metro.stubs.Host;
import com.beldario.metro.stubs.StandIns;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    @Before
    public void setUp() throws Exception {
        Host.platformCrypto();
        StandIns.startAll();
    }

    @Test
    public void eachKindOfTileOpensWhatItsChannelNames() throws Exception {
        SecondActivity activity = MainScreenTest.launchSynced();
        Map<String, ImageView> byChannel = new HashMap<String, ImageView>();
        for (int page = 0; page < 5; page++) {
            for (ImageView tile : MainScreenTest.tiles(activity, page)) {
                // A channel_id may hold comma-separated parts; the first is the key, and a later
                // tile with the same key replaces an earlier one.
                byChannel.put(new JSONObject((String) tile.getTag()).getString("channel_id").split(",")[0], tile);
            }
        }
        Intent next = tap(activity, byChannel.get("001"));
        assertEquals(Programs.class.getName(), next.getComponent().getClassName());
        // For "001" the second part is an address, which must reach Programs as the url field of
        // its json extra.
        String address = new JSONObject((String) byChannel.get("001").getTag()).getString("channel_id").split(",")[1];
        assertEquals(address, new JSONObject(next.getStringExtra("json")).getString("url"));

        next = tap(activity, byChannel.get("Live"));
        // "Live" opens a market link with ACTION_VIEW instead of a screen in the app.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getData().toString().startsWith("market://details?id="));

        next = tap(activity, byChannel.get("news"));
        assertEquals(ListPlayList_Activity.class.getName(), next.getComponent().getClassName());
        // "news" passes the tile's whole tag, unchanged, as the data extra.
        assertEquals(byChannel.get("news").getTag(), next.getStringExtra("data"));

        for (String kind : new String[] {"ads", "facebook", "twitter"}) {
            next = tap(activity, byChannel.get(kind));
            assertEquals(webViewClass.class.getName(), next.getComponent().getClassName());
            // Each of these kinds opens webViewClass at a local page named after the kind.
            assertEquals("http://localhost:8313/" + kind + ".html", next.getStringExtra("url"));
        }
        // "Comments" opens the form tested below.
        assertEquals(Form_Activity.class.getName(), tap(activity, byChannel.get("Comments")).getComponent().getClassName());

        next = tap(activity, byChannel.get("Like"));
        assertEquals(webViewClass.class.getName(), next.getComponent().getClassName());
        // "Like" opens webViewClass at a Facebook address.
        assertTrue(next.getStringExtra("url").startsWith("https://www.facebook.com/"));

        next = tap(activity, byChannel.get("PLsports01"));
        assertEquals(ListVideos_Activity1.class.getName(), next.getComponent().getClassName());
        // A playlist key such as PLsports01 opens ListVideos_Activity1 with that key as
        // channel_id.
        assertEquals("PLsports01", new JSONObject(next.getStringExtra("data")).getString("channel_id"));
    }

    private static Intent tap(SecondActivity activity, ImageView tile) {
        tile.performClick();
        // Returns the next activity the tap started, or null when it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webPageLoadsItsUrlAndBackCloses() {
        Intent intent = new Intent().putExtra("url", "http://localhost:8313/ads.html");
        webViewClass web = Robolectric.buildActivity(webViewClass.class, intent).setup().get();
        // The shadow records the last loadUrl, which shows the extra reached the WebView.
        assertEquals("http://localhost:8313/ads.html", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void commentsFormSubmitsOnlyWithBothFieldsFilled() {
        Form_Activity form = Robolectric.buildActivity(Form_Activity.class).setup().get();
        EditText name = (EditText) form.findViewById(R.id.edit_username);
        EditText comments = (EditText) form.findViewById(R.id.edit_comments);
        // Submit stays disabled until both fields hold text; a comment of spaces alone does not
        // count.
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
        name.setText("Kumar");
        comments.setText("   ");
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
        // Surrounding spaces are trimmed, so the body sent is the comment without them.
        comments.setText(" Late bus on route 21 ");
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
        form.findViewById(R.id.btn_submit).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // Submitting opens a chooser wrapping an ACTION_SENDTO mail intent, whose subject appends
        // the entered name to a fixed prefix.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Metro News Report By Kumar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Late bus on route 21", mail.getStringExtra(Intent.EXTRA_TEXT));
        // btn_backw finishes the form.
        form.findViewById(R.id.btn_backw).performClick();
        assertTrue(form.isFinishing());
    }
}
