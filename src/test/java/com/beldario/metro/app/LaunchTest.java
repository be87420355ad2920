/*
 * Resolves the package's launch intent and checks that it names SecondActivity. It then builds
 * that activity and checks its layout for the custom pager, indicator and scrolling text view, the
 * header views and the SystemClass application.
 */
package com.beldario.metro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensWithItsViewsFromTheCompiledLayout() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beldario.metro.app");
        assertEquals(SecondActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so the layout is inflated before the view lookups.
        Activity activity = Robolectric.buildActivity(SecondActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.jazzyViewPager1) instanceof JazzyViewPager);
        assertTrue(activity.findViewById(R.id.indicator1) instanceof Indicator);
        assertTrue(activity.findViewById(R.id.img_header) != null && activity.findViewById(R.id.txt_headernews) != null);
        assertTrue(activity.findViewById(R.id.countdown_bar_no_text) instanceof com.zalvario.MyScrollingTextView);
        assertTrue(activity.getApplication() instanceof SystemClass);
    }
}
