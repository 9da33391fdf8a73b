/*
 * Checks under Robolectric, on a 360x640dp xhdpi screen, that the package's launch intent resolves
 * to DashboardScreen and that the placed views keep their vertical order. Clicking Download must
 * start WebViewActivity with the download URL and finish the dashboard. On a fresh dashboard,
 * clicking the My Albums holder must start MyAlbumScreen.
 */
package com.privivia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RelativeLayout;

import com.privivia.utils.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardScreenTest {

    @Test
    public void launcherOpensDashboardWithItsEntries() {
        // The launcher intent is resolved through the package manager, which proves
        // DashboardScreen is the entry point declared for this package.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privivia.activity");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(DashboardScreen.class.getName(), info.activityInfo.name);

        DashboardScreen screen = Robolectric.buildActivity(DashboardScreen.class, launcher).setup().get();
        RelativeLayout.LayoutParams stock = (RelativeLayout.LayoutParams) screen.findViewById(R.id.btn_stock_album_page).getLayoutParams();
        // getRules() is indexed by rule verb and holds the anchor view id there. This checks that
        // the params applied in onCreate keep the stock button under Download.
        assertEquals(R.id.btn_download, stock.getRules()[RelativeLayout.BELOW]);
        RelativeLayout.LayoutParams holder = (RelativeLayout.LayoutParams) screen.findViewById(R.id.rl_my_album).getLayoutParams();
        assertEquals(R.id.btn_stock_album_page, holder.getRules()[RelativeLayout.BELOW]);

        screen.findViewById(R.id.btn_download).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(URL.URL_DOWNLOAD_PAGE, web.getStringExtra("URL"));
        assertTrue(screen.isFinishing());

        // A new activity is needed because the first one finished after the Download click.
        screen = Robolectric.buildActivity(DashboardScreen.class, launcher).setup().get();
        screen.findViewById(R.id.rl_my_album).performClick();
        assertEquals(MyAlbumScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
