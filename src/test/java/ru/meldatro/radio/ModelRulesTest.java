/*
 * Checks two model rules. A track can be rated once per id, and favourites keep one entry per
 * title, newest first, which can then be deleted.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import java.util.List;

import org.junit.Test;

import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.pojo.RadioTags;
import ru.meldatro.radio.model.pojo.RatedTrack;
import ru.meldatro.radio.model.pojo.SelectedTrack;

public class ModelRulesTest extends AppTestSupport {

    private static RadioTags tags(long id, String track) {
        RadioTags tags = new RadioTags();
        tags.setId(id);
        tags.setTrack(track);
        return tags;
    }

    @Test
    public void aTrackIsRatedOnce() {
        RatedTrack rated = new RatedTrack();
        // Null tags cannot be rated.
        assertFalse(rated.canRate(null));
        assertTrue(rated.canRate(tags(5, "T")));
        // Once id 5 is rated, that id is refused while another id is still allowed.
        rated.changeTrack(5, true);
        assertFalse(rated.canRate(tags(5, "T")));
        assertTrue(rated.canRate(tags(6, "U")));
    }

    @Test
    public void favouritesKeepOneTrackPerTitleNewestFirst() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Saving id 3 with the title Same replaces id 1, leaving id 3 then id 2.
        DataManager.saveSelectedTrack(realm, tags(1, "Same"));
        Thread.sleep(5);
        DataManager.saveSelectedTrack(realm, tags(2, "Other"));
        Thread.sleep(5);
        DataManager.saveSelectedTrack(realm, tags(3, "Same"));
        List<SelectedTrack> tracks = DataManager.getSelectedTracks(realm);
        assertEquals(2, tracks.size());
        assertEquals(3, tracks.get(0).getId());
        assertEquals(2, tracks.get(1).getId());

        DataManager.deleteSelectedTrack(realm, tracks.get(0));
        // Deleting removes the stored object, so the reference still held turns invalid.
        assertFalse(tracks.get(0).isValid());
        assertEquals(1, DataManager.getSelectedTracks(realm).size());
    }
}
