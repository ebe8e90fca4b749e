/*
 * Feeds small JSON bodies to JsonParser and checks each parser's rules. These cover which field
 * wins, which items are skipped, and what missing, null or unparseable input gives.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.meldatro.radio.model.network.JsonParser;
import ru.meldatro.radio.model.pojo.Banner;
import ru.meldatro.radio.model.pojo.BasicTrackInfo;
import ru.meldatro.radio.model.pojo.NewsSet;
import ru.meldatro.radio.model.pojo.RadioTags;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private static ResponseBody body(String json) {
        // Single quotes are turned into double quotes so the JSON can be written inline. No test
        // value may contain a quote.
        return ResponseBody.create(MediaType.get("application/json"), json.replace('\'', '"'));
    }

    @Test
    public void tagsPreferCoverOverPhotoAndNeedAnId() {
        // cover wins over photo. A JSON null track stays null, and an absent store link gives
        // null.
        RadioTags tags = JsonParser.parseRadioTags(body("{'id':3,'artist':'A','track':null,'photo':'p','cover':'c'}"));
        assertEquals(3, tags.getId());
        assertEquals("c", tags.getImage());
        assertNull(tags.getTrack());
        assertNull(tags.getGooglePlay());
        // With cover null, photo is used.
        assertEquals("p", JsonParser.parseRadioTags(body("{'id':3,'photo':'p','cover':null}")).getImage());
        // Without an id, no tags are returned.
        assertNull(JsonParser.parseRadioTags(body("{'artist':'A','track':'T'}")));
    }

    @Test
    public void bannersSortByPositionWithArrayOrderAsDefault() {
        // Expected order cbda: c (pos 1), then b, which has no pos, then d (pos 2) and a (pos 3).
        List<Banner> banners = JsonParser.parseBanners(body(
                "{'banners':[{'bpic':'a','pos':3},{'bpic':'b'},{'bpic':'c','pos':1,'blink':null},{'bpic':'d','pos':2}]}"));
        StringBuilder order = new StringBuilder();
        for (Banner banner : banners) {
            order.append(banner.getImage());
        }
        assertEquals("cbda", order.toString());
        // A JSON null blink gives a null link.
        assertNull(banners.get(0).getLink());
        // Input that is not JSON gives an empty list rather than null.
        assertTrue(JsonParser.parseBanners(body("not json")).isEmpty());
    }

    @Test
    public void newsSkipItemsWithoutIdAndNeedHasMore() {
        // The item without an id is skipped, and a null datetime gives a null date.
        NewsSet set = JsonParser.parseNews(body("{'has_more':true,'news':[{'id':2,'label':'L','datetime':null},{'label':'no id'}]}"));
        assertTrue(set.isHasMore());
        assertEquals(1, set.getNews().size());
        assertEquals("L", set.getNews().get(0).getTitle());
        assertNull(set.getNews().get(0).getDate());
        // Without has_more, no news comes back, even though the item has an id.
        assertTrue(JsonParser.parseNews(body("{'news':[{'id':2}]}")).getNews().isEmpty());
    }

    @Test
    public void trackInfoTurnsMissingAndNullIntoEmpty() {
        // A null field and a missing field both become empty strings. The title is read from
        // track.
        BasicTrackInfo info = JsonParser.parseBasicTrackInfo(body("{'artist':null}"));
        assertEquals("", info.artist);
        assertEquals("", info.title);
        assertEquals("T", JsonParser.parseBasicTrackInfo(body("{'track':'T'}")).title);
    }

    @Test
    public void versionIsCurrentUnlessActualIsZero() {
        // Only actual equal to 0 means outdated. A value of 1, a missing field, unparseable input
        // or a null body all count as current.
        assertFalse(JsonParser.parseVersionRelevance(body("{'actual':0}")));
        assertTrue(JsonParser.parseVersionRelevance(body("{'actual':1}")));
        assertTrue(JsonParser.parseVersionRelevance(body("{}")));
        assertTrue(JsonParser.parseVersionRelevance(body("oops")));
        assertTrue(JsonParser.parseVersionRelevance(null));
    }
}
