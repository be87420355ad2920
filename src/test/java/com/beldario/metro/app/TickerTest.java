/*
 * Checks the news ticker on SecondActivity and the pieces behind it. Each item must appear in turn
 * with its section's header image and TSCII-converted header and text, and the cycle must restart
 * after the last section. A wake lock must be held while the activity lives and released on
 * destroy. When FTP is down or the ticker file is missing, an error broadcast without a path is
 * sent and nothing is shown. The last two tests pin TamilUtil.convertToTamil's glyph reordering
 * and StackOverflowXmlParser's nesting. shown() flattens the screen into one "image|header|ticker"
 * string so it can be compared whole with expected().
 */
package com.beldario.metro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.metro.stubs.Host;
import com.beldario.metro.stubs.StandIns;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class TickerTest {
    /**
     * The run of spaces the activity puts in front of every ticker item's text.
     */
    private static final String PAD = "                                                  ";

    @Before
    public void setUp() throws Exception {
        Host.platformCrypto();
        StandIns.startAll();
    }

    private static String shown(SecondActivity activity) {
        ImageView image = (ImageView) activity.findViewById(R.id.img_header);
        // The header image is identified by the resource entry name it was created from, such as
        // "m_news", not by drawable identity.
        return activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()) + "|"
                + ((TextView) activity.findViewById(R.id.txt_headernews)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.countdown_bar_no_text)).getText();
    }

    private static String expected(String image, String header, String text) {
        // Mode 1 is the only convertToTamil mode these tests use. The header is converted alone;
        // the ticker text is converted and then prefixed with PAD.
        return image + "|" + TamilUtil.convertToTamil(1, header) + "|" + PAD + TamilUtil.convertToTamil(1, text);
    }

    @Test
    public void tickerShowsEachSectionsItemsInOrderInTsciiAndStartsAgain() throws Exception {
        ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class).setup();
        final SecondActivity activity = controller.get();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        final TextView ticker = (TextView) activity.findViewById(R.id.countdown_bar_no_text);
        // Waits until the first item has been placed before recording the sequence.
        assertTrue(Host.waitFor(20, () -> ticker.getText().length() > 0));
        // There are two items from the first section, then one from each later section, and the
        // first item again, which proves the cycle starts over.
        String[] order = {
            expected("m_news", "முக்கிய செய்தி", "சென்னையில் கனமழை தொடர்கிறது"),
            expected("m_news", "முக்கிய செய்தி", "பள்ளிகளுக்கு இன்று விடுமுறை"),
            expected("v_news", "பிளாஷ் செய்தி", "மெட்ரோ ரயில் சேவை நீட்டிப்பு"),
            expected("a_news", "செய்தி", "கோவையில் புதிய தொழில் பூங்கா"),
            expected("mavata_news", "மாவட்ட செய்தி", "மதுரை கோயில் திருவிழா தொடங்கியது"),
            expected("m_news", "முக்கிய செய்தி", "சென்னையில் கனமழை தொடர்கிறது"),
        };
        List<String> seen = new ArrayList<String>();
        seen.add(shown(activity));
        // Advances the main looper in 500 ms steps, at most 200 per item (100 simulated seconds),
        // until the screen changes, then records the new state. If nothing changes, the same
        // string is recorded again and the loop below fails, naming the item index.
        while (seen.size() < order.length) {
            String last = seen.get(seen.size() - 1);
            for (int i = 0; i < 200 && shown(activity).equals(last); i++) {
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            seen.add(shown(activity));
        }
        for (int i = 0; i < order.length; i++) {
            assertEquals("item " + i, order[i], seen.get(i));
        }
        // The ticker must use the very same Typeface object as the header.
        assertSame(((TextView) activity.findViewById(R.id.txt_headernews)).getTypeface(), ticker.getTypeface());
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Keeps only broadcasts whose action ends in MESSAGE_PROCESSED. Other broadcasts in the same
     * list are ignored.
     */
    private static List<Intent> processed(List<Intent> sent) {
        List<Intent> processed = new ArrayList<Intent>();
        for (Intent intent : sent) {
            if (intent.getAction().endsWith("MESSAGE_PROCESSED")) {
                processed.add(intent);
            }
        }
        return processed;
    }

    @Test
    public void ftpDownOrTickerFileMissingSendsErrorWithoutPathAndNoItemShows() throws Exception {
        // the server down, then up but without the ticker file
        for (String home : new String[] {null, "stubs/data"}) {
            StandIns.stopFtp();
            try {
                if (home != null) {
                    StandIns.startFtp(home);
                }
                final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                // Counts earlier MESSAGE_PROCESSED broadcasts so the wait below needs at least one
                // new one.
                final int before = processed(sent).size();
                final SecondActivity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
                assertTrue(Host.waitFor(20, () -> processed(sent).size() > before));
                // Every processed broadcast so far, including those from the first pass, must
                // report "error" under the "staues" key and carry no "path".
                for (Intent intent : processed(sent)) {
                    assertEquals("error", intent.getStringExtra("staues"));
                    assertNull(intent.getStringExtra("path"));
                }
                // Ten simulated seconds later, neither the ticker nor the header has been filled.
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
                assertEquals("", ((TextView) activity.findViewById(R.id.countdown_bar_no_text)).getText().toString());
                assertEquals("", ((TextView) activity.findViewById(R.id.txt_headernews)).getText().toString());
            } finally {
                // Restarts FTP with its default setup whatever happened, so later tests find it as
                // setUp left it.
                StandIns.stopFtp();
                StandIns.startFtp();
            }
        }
    }

    @Test
    public void tsciiMovesPrefixSignsSplitsTwoPartSignsJoinsPulliAndKeepsOtherText() {
        // கெ: the e sign stands before its consonant; கை likewise with ai
        assertEquals("\u00A6\u00B8", TamilUtil.convertToTamil(1, "கெ"));
        assertEquals("\u00A8\u00B8", TamilUtil.convertToTamil(1, "கை"));
        // கொ, கோ, கௌ: the two-part signs go round the consonant, written whole or in parts
        assertEquals("\u00A6\u00B8\u00A1", TamilUtil.convertToTamil(1, "கொ"));
        // The e sign followed by the aa sign must give the same glyphs as the precomposed two-part
        // sign.
        assertEquals("\u00A6\u00B8\u00A1", TamilUtil.convertToTamil(1, "க\u0BC6\u0BBE"));
        assertEquals("\u00A7\u00B8\u00A1", TamilUtil.convertToTamil(1, "கோ"));
        assertEquals("\u00A6\u00B8\u00AA", TamilUtil.convertToTamil(1, "கௌ"));
        // the pulli makes one glyph with its consonant, grantha letters too
        assertEquals("\u00EC\u00C9\u00FD", TamilUtil.convertToTamil(1, "க்னன்"));
        assertEquals("\u0088", TamilUtil.convertToTamil(1, "ஜ்"));
        // ka with u and uu, ti, a vowel and a sign after it
        assertEquals("\u00CC\u00DC\u00CA\u00AB\u00B8\u00A1", TamilUtil.convertToTamil(1, "குகூடிஅகா"));
        // Latin letters, digits, spaces and punctuation pass through unchanged, including when
        // mixed with Tamil.
        assertEquals("Metro 24/7 News, ", TamilUtil.convertToTamil(1, "Metro 24/7 News, "));
        assertEquals("\u00B8 TV", TamilUtil.convertToTamil(1, "க TV"));
    }

    @Test
    public void parserGroupsItemsOfLinesUnderSectionsAndGroups() throws Exception {
        String xml = "<ticker><section name=\"FLASH_NEWS\"><group name=\"a\"><item><line>h1</line><line>t1</line><line>t2</line></item>"
                + "<item><line>h2</line></item></group><group name=\"b\"><item><line>h3</line><line>t3</line></item></group></section>"
                + "<section name=\"Scroll_Band\"/></ticker>";
        // The result maps section name to a map of group name to items, and each item is a list of
        // its line strings. A section without groups maps to an empty map, and a one-line item
        // stays a one-element list.
        HashMap<String, HashMap> news = new StackOverflowXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, news.size());
        assertTrue(news.get("Scroll_Band").isEmpty());
        HashMap<String, ArrayList> flash = news.get("FLASH_NEWS");
        assertEquals("[[h1, t1, t2], [h2]]", flash.get("a").toString());
        assertEquals("[[h3, t3]]", flash.get("b").toString());
    }
}
