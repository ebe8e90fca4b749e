/*
 * Drives the favourites screen end to end. It saves liked tracks straight into Realm and opens the
 * screen from the drawer. It then checks newest-first order, that only one row is expanded at a
 * time, that the link buttons open their pages, and that a row is deleted through its swipe menu.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;

import io.realm.Realm;

import org.junit.Test;

import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.pojo.RadioTags;
import ru.meldatro.radio.model.pojo.SelectedTrack;

public class FavouritesTest extends AppTestSupport {

    /**
     * The artist name is built from the id. The 5 ms pause separates successive saves in time, and
     * the newest-first order checked below depends on that.
     */
    private static void like(long id, String track, String googlePlay, String youtube) throws Exception {
        RadioTags tags = new RadioTags();
        tags.setId(id);
        tags.setArtist("Artist " + id);
        tags.setTrack(track);
        tags.setGooglePlay(googlePlay);
        tags.setYoutube(youtube);
        DataManager.saveSelectedTrack(Realm.getDefaultInstance(), tags);
        Thread.sleep(5);
    }

    private ListView list() {
        return activity.findViewById(R.id.selected_list);
    }

    private SwipeMenuLayout row(int position) {
        // getChildAt counts only the rows on screen. Positions here match adapter positions only
        // while the list sits at the top.
        return (SwipeMenuLayout) list().getChildAt(position);
    }

    /** The row's link section, which its ExpandableLayout shows or hides. */
    private View links(int position) {
        // The parent of youtube_section is the section holding both links.
        return (View) row(position).findViewById(R.id.youtube_section).getParent();
    }

    private void clickRow(int position) {
        // After the click, moves the clock 1 s, past the 200 ms expand animation, so visibility
        // has reached its final state.
        list().performItemClick(row(position), position, position);
        advanceClock(1000);
    }

    private static View findByText(View view, String text) {
        // Depth-first search for the first TextView whose text is exactly this string; returns
        // null if there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void favouritesExpandOneAtATimeOpenLinksAndDeleteBySwipe() throws Exception {
        installBrowser();
        like(1, "First", "https://store.example/1", "https://video.example/1");
        like(2, "Plain", null, null);
        like(3, "Video", null, "https://video.example/3");
        launch(null);
        click(R.id.d_selected);
        // Newest first: Video (id 3) at 0, Plain (id 2) at 1, First (id 1) at 2.
        assertEquals(3, list().getCount());
        assertEquals("Video", ((SelectedTrack) list().getItemAtPosition(0)).getTrack());
        assertEquals("First", ((SelectedTrack) list().getItemAtPosition(2)).getTrack());

        assertFalse(visible(links(2)));
        // Row 2 has both links, so clicking it shows its link section.
        clickRow(2);
        assertTrue(visible(links(2)));
        row(2).findViewById(R.id.google_play).performClick();
        assertEquals("https://store.example/1", nextStartedActivity().getDataString());
        // Expanding row 0 collapses row 2. Row 0 has only a video link, so its store section stays
        // hidden.
        clickRow(0);
        assertTrue(visible(links(0)));
        assertFalse(visible(links(2)));
        assertFalse(visible(row(0).findViewById(R.id.google_play_section)));
        // Row 1 has no links: clicking it shows nothing and leaves row 0 open.
        clickRow(1);
        assertFalse(visible(links(1)));
        assertTrue(visible(links(0)));
        row(0).findViewById(R.id.youtube).performClick();
        assertEquals("https://video.example/3", nextStartedActivity().getDataString());

        // The delete button belongs to the swipe menu and stays hidden until the row is swiped.
        View delete = findByText(row(1), activity.getString(R.string.delete));
        assertFalse(delete.isShown());
        // Drags right to left from x 250 to 40 through the middle of row 1 to open its menu.
        swipe(list(), row(1).getTop() + row(1).getHeight() / 2f, 250, 200, 100, 40);
        idle();
        assertTrue(delete.isShown());
        delete.performClick();
        idle();
        // Plain is gone from the list and from Realm, while the other two remain.
        assertEquals(2, list().getCount());
        assertEquals(2, Realm.getDefaultInstance().where(SelectedTrack.class).findAll().size());
        assertNull(Realm.getDefaultInstance().where(SelectedTrack.class).equalTo("track", "Plain").findFirst());
    }
}
