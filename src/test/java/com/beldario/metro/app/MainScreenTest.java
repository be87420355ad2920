/*
 * Drives SecondActivity under Robolectric through several flows: the pager filling with five pages
 * of tiles and images, the swipe effects on pager and indicator, the info and exit flows, ad
 * requests after tile taps, and recovery when the page fetch fails or answers with garbage.
 * Host.platformCrypto and StandIns.startAll run before every test.
 */
package com.beldario.metro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldario.metro.stubs.Host;
import com.beldario.metro.stubs.StandIns;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private SecondActivity activity;
    private JazzyViewPager pager;

    @Before
    public void setUp() throws Exception {
        Host.platformCrypto();
        StandIns.startAll();
    }

    /**
     * Builds and resumes the activity without waiting for pages, for tests that need the screen
     * before or without them.
     */
    private void launch() throws Exception {
        activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        pager = (JazzyViewPager) activity.findViewById(R.id.jazzyViewPager1);
    }

    /**
     * Collects every tagged ImageView depth first; the tests read tile tags as JSON, so untagged
     * images are skipped.
     */
    static void images(View view, List<ImageView> out) {
        if (view instanceof ImageView && view.getTag() != null) {
            out.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                images(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The tiles of one page, as the pager built it. */
    static List<ImageView> tiles(SecondActivity activity, int page) {
        JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.jazzyViewPager1);
        // Jumps without animation and idles the main looper, so the page is built and registered
        // before its view is found through findViewFromObject.
        pager.setCurrentItem(page, false);
        shadowOf(activity.getMainLooper()).idle();
        List<ImageView> tiles = new ArrayList<ImageView>();
        images(pager.findViewFromObject(page), tiles);
        return tiles;
    }

    static SecondActivity launchSynced() throws Exception {
        final SecondActivity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // Polls with a limit of 20 until the pager turns visible, which the tests take as the end
        // of the page sync.
        assertTrue(Host.waitFor(20, () -> activity.findViewById(R.id.jazzyViewPager1).getVisibility() == View.VISIBLE));
        return activity;
    }

    @Test
    public void pageSyncFillsThePagerWithEachTemplatesTilesAndImages() throws Exception {
        activity = launchSynced();
        pager = (JazzyViewPager) activity.findViewById(R.id.jazzyViewPager1);
        // After the sync, the progress view is gone and the indicator is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progress1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator1).getVisibility());
        assertEquals(5, pager.getAdapter().getCount());
        // Expected tile counts of the five templates, in page order.
        int[] tilesPerTemplate = {7, 8, 10, 5, 3};
        for (int page = 0; page < 5; page++) {
            final List<ImageView> tiles = tiles(activity, page);
            assertEquals(tilesPerTemplate[page], tiles.size());
            // Every tile on the page must end up holding a BitmapDrawable within the wait.
            assertTrue(Host.waitFor(10, () -> {
                for (ImageView tile : tiles) {
                    if (!(tile.getDrawable() instanceof BitmapDrawable)) {
                        return false;
                    }
                }
                return true;
            }));
            // Each page's first tile must carry a channel_id in its JSON tag.
            assertNotNull(new JSONObject((String) tiles.get(0).getTag()).getString("channel_id"));
        }
        // template 3's last tile shows the page's last row
        List<ImageView> third = tiles(activity, 2);
        assertEquals("PLshow04", new JSONObject((String) third.get(third.size() - 1).getTag()).getString("channel_id"));
    }

    @Test
    public void swipeMovesIndicatorStacksNextPageAndShowsInfoOnFourthPageOnly() throws Exception {
        activity = launchSynced();
        pager = (JazzyViewPager) activity.findViewById(R.id.jazzyViewPager1);
        Indicator indicator = (Indicator) activity.findViewById(R.id.indicator1);
        // The drag runs from three quarters of the width to a quarter, right to left, so the pager
        // scrolls forward.
        int width = pager.getMeasuredWidth();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * 0.75f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, width * 0.6f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, width * 0.25f, y, 0));
        assertTrue(pager.getScrollX() > 0);
        // The indicator must hold exactly the pager's scroll.
        assertEquals(pager.getScrollX(), indicator.mScrollX);
        pager.setCurrentItem(3, false);
        shadowOf(activity.getMainLooper()).idle();
        // Page index 3 shows the info button; moving back to index 2 hides it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_info).getVisibility());
        pager.setCurrentItem(2, false);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_info).getVisibility());
        // half way from page 2 to page 3, page 3 stays put under page 2 at three quarters size
        pager.onPageScrolled(2, 0.5f, width / 2);
        View next = pager.findViewFromObject(3);
        // Half way gives 0.5 + 0.5 * 0.5 = 0.75, and the expected translation is offsetPixels
        // minus width, which assumes a page margin of zero.
        assertEquals(0.75f, next.getScaleX(), 0.001);
        assertEquals(width / 2 - width, next.getTranslationX(), 0.001);
        // The expected indicator value is position times width plus offsetPixels, here 2 * width +
        // width / 2.
        assertEquals(2 * width + width / 2, indicator.mScrollX);
    }

    @Test
    public void infoButtonOpensTermsWhoseBackReturns() throws Exception {
        activity = launchSynced();
        // Selecting page 3 makes btn_info visible before it is clicked.
        tiles(activity, 3);
        activity.findViewById(R.id.btn_info).performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TreamActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records a started activity without launching it, so the terms screen is
        // built from the captured intent.
        TreamActivity terms = Robolectric.buildActivity(TreamActivity.class, next).setup().get();
        terms.findViewById(R.id.btn_back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void backOpensExitDialogWhereCancelStaysAndOkCloses() throws Exception {
        // Uses launch, since the exit dialog needs no pages.
        launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel dismisses only the dialog; a second back press opens a new dialog, whose OK
        // dismisses it and finishes the activity.
        dialog.findViewById(R.id.dbtncancel_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dbtncancel_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachCountedTapFromTheFourthMakesANewAdRequestOnResumeAndTheAppGoesOn() throws Exception {
        activity = launchSynced();
        // The loop variable is only a label: each pass taps page 0's first tile once, then calls
        // onResume.
        for (int tap = 4; tap <= 5; tap++) {
            tiles(activity, 0).get(0).performClick();
            // The log count is taken before onResume, so the two entries it must add under
            // "second" can be found, the second being onAdFailedToLoad.
            int failed = ShadowLog.getLogsForTag("second").size();
            activity.onResume();
            assertEquals(failed + 2, ShadowLog.getLogsForTag("second").size());
            assertEquals("onAdFailedToLoad", ShadowLog.getLogsForTag("second").get(failed + 1).msg);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedOrGarbledPageFetchKeepsProgressAndFetchesAgain() throws Exception {
        // Stopping "pages" before launch makes the first fetch fail, so the progress view stays
        // and the pager stays hidden.
        StandIns.stop("pages");
        HttpServer garbled = null;
        try {
            launch();
            // A condition that is never true makes waitFor wait out its limit of 2; the result is
            // ignored.
            Host.waitFor(2, () -> false);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress1).getVisibility());
            assertEquals(View.GONE, pager.getVisibility());
            // then a server whose answer is not the page list
            garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", StandIns.PAGES_PORT), 0);
            garbled.createContext("/", exchange -> {
                byte[] body = "<html>Service busy</html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            garbled.start();
            Host.waitFor(2, () -> false);
            // The garbled reply must not show the pager either.
            assertEquals(View.GONE, pager.getVisibility());
            garbled.stop(0);
            garbled = null;
            // With "pages" back, a later fetch must fill the pager with five pages, so fetching
            // keeps being retried after both failures.
            StandIns.start("pages");
            assertTrue(Host.waitFor(20, () -> pager.getVisibility() == View.VISIBLE));
            assertEquals(5, pager.getAdapter().getCount());
        } finally {
            // Stops the server if a failed assertion left it running, and restarts "pages" for the
            // next test.
            if (garbled != null) {
                garbled.stop(0);
            }
            StandIns.start("pages");
        }
    }
}
