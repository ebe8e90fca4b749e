/*
 * Robolectric tests of the notification service that follows the shared RadioPlayer. Each test
 * creates RadioNotificationService through a ServiceController and drives playback with
 * switchState on the player singleton. They read the notifications the service posts by inflating
 * their RemoteViews. The checks cover buffering and track display, the wake lock, headset unplug,
 * the play/pause and delete intents, and what destroying the service must stop.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import ru.meldatro.radio.model.radio.RadioNotificationService;
import ru.meldatro.radio.model.radio.RadioPlayer;

public class PlaybackNotificationTest extends AppTestSupport {

    private static View shown(Notification notification) {
        // Applies the notification's RemoteViews into a throwaway FrameLayout so tests can look up
        // its child views by id, as they would appear on screen.
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    private static String title(Notification notification) {
        return ((TextView) shown(notification).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void notificationFollowsPlaybackTrackAndItsControls() throws Exception {
        ServiceController<RadioNotificationService> controller = Robolectric.buildService(RadioNotificationService.class).create();
        RadioNotificationService service = controller.get();
        RadioPlayer player = RadioPlayer.getInstance(app());

        // Starting playback makes the service go foreground at once in a buffering state: app name
        // as title, progress shown, wake lock held. Once track data arrives, the title becomes the
        // track, the progress hides and the artist fills in.
        player.switchState();
        Notification buffering = shadowOf(service).getLastForegroundNotification();
        assertEquals(app().getString(R.string.app_name), title(buffering));
        assertTrue(visible(shown(buffering).findViewById(R.id.progress)));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        waitFor(() -> title(shadowOf(service).getLastForegroundNotification()).equals("Paper Boats"));
        waitFor(() -> !visible(shown(shadowOf(service).getLastForegroundNotification()).findViewById(R.id.progress)));
        assertEquals("The Quiet Hours", ((TextView) shown(shadowOf(service).getLastForegroundNotification())
                .findViewById(R.id.artist)).getText().toString());

        // HEADSET_PLUG with state 0 means unplugged. It must pause playback and release the wake
        // lock, and the plain notification left behind is titled with the app name.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(player.isSetToPlay());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app().getString(R.string.app_name), title(shadowOf(manager).getAllNotifications().get(0)));

        Notification stopped = shadowOf(manager).getAllNotifications().get(0);
        // Each ACTION_PLAY_PAUSE start toggles the player, so two starts go play and then pause.
        // The startIds 1, 2 and 3 only mark separate starts.
        service.onStartCommand(new Intent(RadioNotificationService.ACTION_PLAY_PAUSE), 0, 1);
        assertTrue(player.isSetToPlay());
        service.onStartCommand(new Intent(RadioNotificationService.ACTION_PLAY_PAUSE), 0, 2);
        assertFalse(player.isSetToPlay());

        // Replays the stopped notification's delete intent, as dismissing it would, and expects
        // the service to stop itself.
        service.onStartCommand(shadowOf(stopped.deleteIntent).getSavedIntent(), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void destroyingTheServiceWhilePlayingStopsPollingAndLetsGo() throws Exception {
        ServiceController<RadioNotificationService> controller = Robolectric.buildService(RadioNotificationService.class).create();
        RadioPlayer player = RadioPlayer.getInstance(app());
        // The finally block switches playback off, removes this anchor and calls attemptRelease,
        // so the shared player is undone even when an assertion fails.
        player.addAnchor(this);
        try {
            player.switchState();
            waitFor(() -> title(shadowOf(controller.get()).getLastForegroundNotification()).equals("Paper Boats"));
            controller.destroy();
            idle();
            // Destroying the service while playing must release the wake lock and unregister every
            // HeadsetConnectionReceiver.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
                assertFalse(receiver.broadcastReceiver instanceof RadioNotificationService.HeadsetConnectionReceiver);
            }
            // Clears the recorded requests, advances the clock 8000 ms and also waits 300 ms of
            // real time. No GET /gettags2/ may appear afterwards, showing that track polling ended
            // with the service.
            server.requests().clear();
            advanceClock(8000);
            Thread.sleep(300);
            assertFalse(server.requests().contains("GET /gettags2/"));
        } finally {
            player.switchState();
            player.removeAnchor(this);
            player.attemptRelease();
        }
    }
}
