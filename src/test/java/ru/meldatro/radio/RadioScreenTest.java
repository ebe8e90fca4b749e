/*
 * Robolectric tests of the main radio screen against the test server. They cover play and stop
 * with their icons, stream failure, savings mode, track polling with its links, like and dislike
 * with their Realm record and server counts, sharing, rotating banners and the update dialog.
 * imageOf names an ImageView's drawable by the resource it was created from, so icons are compared
 * by resource id. tagRequests counts the track polls the server recorded. Tests that check an
 * opened URL call installBrowser first.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.pojo.SelectedTrack;
import ru.meldatro.radio.model.radio.RadioPlayer;
import ru.meldatro.radio.viewmodel.activities.MessageActivity;

public class RadioScreenTest extends AppTestSupport {

    private int imageOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private long tagRequests() {
        // Counts only exact "GET /gettags2/" entries among the recorded requests, so other paths
        // do not inflate the poll count.
        return server.requests().stream().filter(r -> r.equals("GET /gettags2/")).count();
    }

    @Test
    public void playAndStopGoThroughBufferingToPlaying() throws Exception {
        launch(null);
        // A tap shows the progress bar and the large pause icon immediately, before buffering
        // ends. When the bar hides, the small toolbar icon is pause too, and the first stream
        // request uses the stream128app.mp3 path.
        activity.findViewById(R.id.play_stop).performClick();
        assertTrue(visible(activity.findViewById(R.id.progress_bar)));
        assertEquals(R.drawable.pause_large, imageOf(R.id.play_stop));
        waitFor(() -> !visible(activity.findViewById(R.id.progress_bar)));
        assertEquals(R.drawable.pause_small, imageOf(R.id.t_play_stop));
        assertTrue(server.streamRequests().get(0).startsWith("/stream128app.mp3 stationradio.android BSRadio/1.2.8"));

        // Stopping from the toolbar button turns playback off and resets both the large and small
        // icons to play.
        click(R.id.t_play_stop);
        assertFalse(RadioPlayer.getInstance(activity).isSetToPlay());
        assertEquals(R.drawable.play_large, imageOf(R.id.play_stop));
        assertEquals(R.drawable.play_small, imageOf(R.id.t_play_stop));
    }

    @Test
    public void failingStreamShowsToastAndPlayIcon() throws Exception {
        launch(null);
        // With the server failing, play ends in the radio_failed toast, the play icon and no
        // progress bar.
        server.failing = true;
        click(R.id.play_stop);
        waitFor(() -> activity.getString(R.string.radio_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.play_large, imageOf(R.id.play_stop));
        assertFalse(visible(activity.findViewById(R.id.progress_bar)));
    }

    @Test
    public void savingsModePlaysTheSmallStreamWithoutCovers() throws Exception {
        // Savings mode is set before launch. The cover stays the placeholder, cover1.png is never
        // requested, and playback asks for stream64.aacp.
        DataManager.setSavingsMode(app(), true);
        launchWithTrack();
        assertEquals(R.drawable.cover_placeholder, imageOf(R.id.track_image));
        assertFalse(server.requests().contains("GET /pictures/cover1.png"));
        click(R.id.play_stop);
        waitFor(() -> !server.streamRequests().isEmpty());
        assertTrue(server.streamRequests().get(0).startsWith("/stream64.aacp "));
    }

    @Test
    public void currentTrackIsPolledAndShownWithItsLinks() throws Exception {
        installBrowser();
        launchWithTrack();
        assertEquals("The Quiet Hours", text(R.id.artist));
        ImageView cover = activity.findViewById(R.id.track_image);
        // The cover loads asynchronously, so the test waits until a drawable from a resource other
        // than the placeholder is set.
        waitFor(() -> cover.getDrawable() != null && imageOf(R.id.track_image) != R.drawable.cover_placeholder);
        assertTrue(visible(activity.findViewById(R.id.google_play)));
        click(R.id.youtube);
        assertEquals("https://video.example/paper-boats", nextStartedActivity().getDataString());

        // Moving the server clock to 00:10:20 changes the current track. Advancing 5000 ms brings
        // a new poll, which the larger request count shows, and the screen then reads Static
        // Hearts. That track has a store link but no video link.
        server.time = LocalTime.of(0, 10, 20);
        long polls = tagRequests();
        advanceClock(5000);
        waitFor(() -> text(R.id.track).equals("Static Hearts"));
        assertTrue(tagRequests() > polls);
        assertFalse(visible(activity.findViewById(R.id.youtube)));
        click(R.id.google_play);
        assertEquals("https://store.example/static-hearts", nextStartedActivity().getDataString());

        // Once polls fail, track and artist are cleared and the store link hides.
        server.failing = true;
        advanceClock(5000);
        waitFor(() -> text(R.id.track).isEmpty() && text(R.id.artist).isEmpty());
        assertFalse(visible(activity.findViewById(R.id.google_play)));
    }

    @Test
    public void likeStoresSendsAndShowsMessageOncePerTrack() throws Exception {
        launchWithTrack();
        // A like fills the like icon, opens MessageActivity, saves a SelectedTrack and sends a
        // count of 1 for device-1 under "The Quiet Hours - Paper Boats".
        click(R.id.like);
        assertEquals(R.drawable.like_full, imageOf(R.id.like));
        Intent message = nextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        assertEquals("Paper Boats", realm.where(SelectedTrack.class).findFirst().getTrack());
        waitFor(() -> Integer.valueOf(1).equals(server.likesOf("device-1").get("The Quiet Hours - Paper Boats")));

        // Disliking and liking the same track again leaves the dislike icon plain. It must neither
        // reopen the message nor save a second SelectedTrack.
        click(R.id.dislike);
        click(R.id.like);
        assertEquals(R.drawable.dislike, imageOf(R.id.dislike));
        assertNull(nextStartedActivity());
        assertEquals(1, realm.where(SelectedTrack.class).findAll().size());

        // Builds MessageActivity from the captured intent; tapping its message must finish it.
        MessageActivity messageActivity = Robolectric.buildActivity(MessageActivity.class, message).setup().get();
        messageActivity.findViewById(R.id.message).performClick();
        assertTrue(messageActivity.isFinishing());
    }

    @Test
    public void dislikeSendsTheDislike() throws Exception {
        launchWithTrack();
        // A dislike fills the dislike icon, clears the like icon, sends 0 for the same key and
        // saves no SelectedTrack.
        click(R.id.dislike);
        assertEquals(R.drawable.dislike_full, imageOf(R.id.dislike));
        assertEquals(R.drawable.like, imageOf(R.id.like));
        waitFor(() -> Integer.valueOf(0).equals(server.likesOf("device-1").get("The Quiet Hours - Paper Boats")));
        assertNull(Realm.getDefaultInstance().where(SelectedTrack.class).findFirst());
    }

    @Test
    public void shareOffersArtistAndTrack() throws Exception {
        launchWithTrack();
        // Sharing wraps a send intent in a chooser, and its text contains "artist - track".
        click(R.id.share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("The Quiet Hours - Paper Boats"));
    }

    @Test
    public void bannersRotateEvery15SecondsAndOpenTheirLinks() throws Exception {
        installBrowser();
        launch(null);
        waitFor(() -> visible(activity.findViewById(R.id.banner)));
        List<String> links = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Clicks the current banner, records the link it opened or null, then advances 15000
            // ms to the next banner, three times.
            click(R.id.banner);
            Intent opened = nextStartedActivity();
            links.add(opened == null ? null : opened.getDataString());
            advanceClock(15000);
        }
        // Ordered by position: concert (1), offer (2), then one without a link (3), from wherever
        // the rotation stands.
        List<String> order = Arrays.asList("https://radio.example/concert", "https://shop.example/offer", null);
        // Rotating the list so the concert link leads removes any dependence on which banner
        // showed first. For example, [null, concert, offer] rotated by -1 gives [concert, offer,
        // null].
        Collections.rotate(links, -links.indexOf("https://radio.example/concert"));
        assertEquals(order, links);
    }

    @Test
    public void outdatedVersionShowsUpdateDialogThatOpensReview() throws Exception {
        installBrowser();
        // With 9.9.9 as the server's current version, the app counts as outdated, and the dialog's
        // positive button opens the review link.
        server.currentVersion = "9.9.9";
        launch(null);
        waitFor(() -> updateDialog() != null);
        ((AlertDialog) updateDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.d_review_link), nextStartedActivity().getDataString());
    }

    private Dialog updateDialog() {
        // Picks the dialog by its ud_message text because other dialogs may also have been shown.
        // It returns null until the update dialog appears, which the waitFor above polls.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(activity.getString(R.string.ud_message))) {
                return dialog;
            }
        }
        return null;
    }
}
