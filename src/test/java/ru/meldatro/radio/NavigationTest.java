/*
 * Checks the main screen and the drawer. The app must start on the radio screen with a track and a
 * banner, and show a Play Services dialog. Each drawer screen must return to radio by back or
 * toolbar navigation with an empty back stack. Drawer links must open their pages, toast when
 * nothing can open them, or share.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.meldatro.radio.viewmodel.fragments.NewsFragment;
import ru.meldatro.radio.viewmodel.fragments.RadioFragment;
import ru.meldatro.radio.viewmodel.fragments.SelectedFragment;
import ru.meldatro.radio.viewmodel.fragments.SettingsFragment;

public class NavigationTest extends AppTestSupport {

    @Test
    public void startsOnTheRadioScreenWithTheDrawerMenu() throws Exception {
        // Waits until the server's track shows, so the artist field is filled by then.
        launchWithTrack();
        assertTrue(currentFragment() instanceof RadioFragment);
        assertEquals(activity.getString(R.string.black_star_radio), text(R.id.toolbar_title));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(visible(activity.findViewById(R.id.play_stop)));
        assertFalse(text(R.id.artist).isEmpty());
        // The banner appears later than the track, so the test waits for it.
        waitFor(() -> visible(activity.findViewById(R.id.banner)));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(activity.getString(R.string.news), text(R.id.d_news));
    }

    @Test
    public void playServicesDialogShowsWhereTheyAreMissing() throws Exception {
        launch(null);
        // Passes as soon as a dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerScreensOpenAndBackOrUpReturnToRadio() throws Exception {
        launch(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int[] entries = {R.id.d_news, R.id.d_selected, R.id.d_settings};
        Class<?>[] screens = {NewsFragment.class, SelectedFragment.class, SettingsFragment.class};
        int[] titles = {R.string.news, R.string.selected_songs, R.string.settings};
        // entries, screens and titles are matched by index.
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            assertEquals(screens[i], currentFragment().getClass());
            assertEquals(activity.getString(titles[i]), text(R.id.toolbar_title));
            // The favourites screen returns by the toolbar's up arrow and the others by back. Each
            // path must leave an empty back stack.
            if (i == 1) {
                clickToolbarNavigation(toolbar);
            } else {
                activity.onBackPressed();
            }
            assertEquals(RadioFragment.class, currentFragment().getClass());
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
        // After the round trips, the news screen still shows the toolbar's radio section.
        click(R.id.d_news);
        assertTrue(visible(activity.findViewById(R.id.toolbar_radio_section)));
    }

    @Test
    public void drawerLinksOpenTheirPagesOrToastWhereNothingCan() throws Exception {
        launch(null);
        // No browser is installed yet, so the site link cannot resolve and a toast is shown.
        click(R.id.d_site);
        assertEquals(activity.getString(R.string.cant_resolve_intent), ShadowToast.getTextOfLatestToast());

        installBrowser();
        // entries and links pair by index; each click must start a view of exactly that link.
        int[] entries = {R.id.d_review, R.id.d_shop, R.id.d_site, R.id.d_privacy, R.id.d_vk, R.id.d_fb,
                R.id.d_instagram, R.id.d_ok, R.id.d_yt};
        int[] links = {R.string.d_review_link, R.string.d_shop_link, R.string.d_site_link, R.string.d_privacy_link,
                R.string.d_vk, R.string.d_fb, R.string.d_instagram, R.string.d_ok, R.string.d_yt};
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            assertEquals(activity.getString(links[i]), nextStartedActivity().getDataString());
        }
        click(R.id.d_share);
        // The started intent carries the share intent in EXTRA_INTENT, so the text is read from
        // that inner intent.
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.d_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
