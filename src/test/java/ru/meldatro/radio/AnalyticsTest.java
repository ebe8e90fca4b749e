/*
 * Checks that screen views and events are sent to two trackers. It also checks that drawer
 * openings are reported as a button press or a swipe. Hits are read from the log and matched by
 * substring.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class AnalyticsTest extends AppTestSupport {

    /**
     * Returns the logged hits that contain the given text, in log order.
     */
    private static List<String> hitsWith(String part) {
        return analytics().stream().filter(hit -> hit.contains(part)).collect(Collectors.toList());
    }

    /** Lets the drawer's slide run to its end; nothing draws here to drive it. */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 20 ms move the clock 800 ms. computeScroll runs on each step to advance
        // the drawer's scroller.
        for (int i = 0; i < 40; i++) {
            advanceClock(20);
            drawer.computeScroll();
        }
        idle();
    }

    @Test
    public void screensAndEventsReachBothTrackers() {
        launch(null);
        click(R.id.toolbar_title);
        // Each hit must appear exactly twice: first with the first tracker id, then with the
        // second.
        for (String hit : new String[] {"cd=Radio, t=screenview", "ea=Main title did tap"}) {
            List<String> hits = hitsWith(hit);
            assertEquals(2, hits.size());
            assertTrue(hits.get(0).contains("tid=UA-00000000-1"));
            assertTrue(hits.get(1).contains("tid=UA-XXXXXXXX-X"));
        }
    }

    @Test
    public void drawerOpeningsTellTheButtonFromASwipe() {
        launch(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        clickToolbarNavigation((Toolbar) activity.findViewById(R.id.toolbar));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(2, hitsWith("ea=Menu button").size());
        // Closed without animation, so the swipe starts from a closed drawer.
        drawer.closeDrawer(GravityCompat.START, false);

        // Starts 2 px from the left edge at mid height and drags through 30 and 120 to 250. The
        // drawer goes into the dragging state before it opens.
        swipe(drawer, drawer.getHeight() / 2f, 2, 30, 120, 250);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(2, hitsWith("ea=Menu swipe").size());
        // The button count is unchanged, so the swipe was not also counted as a button press.
        assertEquals(2, hitsWith("ea=Menu button").size());
    }
}
