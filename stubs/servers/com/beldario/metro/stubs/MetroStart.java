// The README's start command: starts the stand-in servers, launches the launcher activity under
// Robolectric, lets its services run, then prints what the main screen shows. (Robolectric's
// native graphics aborts the JVM on this machine, so no picture of the screen is saved.)
package com.beldario.metro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.metro.app.JazzyViewPager;
import com.beldario.metro.app.R;
import com.beldario.metro.app.SecondActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetroStart {
    @Test
    public void start() throws Exception {
        Host.platformCrypto();
        StandIns.startAll();
        final SecondActivity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        final JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.jazzyViewPager1);
        final TextView ticker = (TextView) activity.findViewById(R.id.countdown_bar_no_text);
        Host.waitFor(30, () -> pager.getVisibility() == View.VISIBLE && ticker.getText().length() > 0);
        System.out.println("== Main screen: " + pager.getAdapter().getCount() + " pages");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(activity.getMainLooper()).idle();
            StringBuilder tiles = new StringBuilder();
            tiles(pager.findViewFromObject(i), tiles);
            System.out.println("page " + (i + 1) + (activity.findViewById(R.id.btn_info).getVisibility() == View.VISIBLE ? " [Info]" : "") + ":" + tiles);
        }
        ImageView header = (ImageView) activity.findViewById(R.id.img_header);
        int image = shadowOf(header.getDrawable()).getCreatedFromResId();
        System.out.println("== Ticker (" + (image == 0 ? "no header image" : activity.getResources().getResourceEntryName(image)) + ")");
        System.out.println("header: " + ((TextView) activity.findViewById(R.id.txt_headernews)).getText());
        System.out.println("text:   " + ticker.getText().toString().trim());
    }
    private static void tiles(View view, StringBuilder out) throws Exception {
        if (view instanceof ImageView && view.getTag() != null) {
            JSONObject tile = new JSONObject((String) view.getTag());
            out.append("\n  ").append(tile.getString("pgm_name")).append(" -> ").append(tile.getString("channel_id"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tiles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
