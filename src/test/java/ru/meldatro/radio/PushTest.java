/*
 * Robolectric tests of push handling. push turns alternating key/value strings into a Bundle and
 * delivers it as a RemoteMessage to a freshly created CustomFirebaseMessagingService. With the
 * activity in front, a message shows the in-app banner, whose details button opens the url or the
 * stored news item. With the activity gone, the service posts a system notification instead, and
 * its content intent relaunches the activity into the same banner.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import ru.meldatro.radio.model.network.CustomFirebaseMessagingService;
import ru.meldatro.radio.model.pojo.NewsItem;
import ru.meldatro.radio.viewmodel.fragments.NewsItemFragment;

public class PushTest extends AppTestSupport {

    /** Delivers a push to the messaging service as the system does. */
    private static void push(String... data) {
        Bundle bundle = new Bundle();
        // Reads arguments in pairs, so the count must be even. For example, ("message", "Hi",
        // "url", "u") sets message=Hi and url=u.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        // Calls idle after delivery so the banner or notification the message produces is in place
        // before the caller asserts.
        idle();
    }

    private View banner() {
        return activity.findViewById(R.id.in_app_notification);
    }

    @Test
    public void inFrontPushShowsBannerWhoseDetailsOpenTheUrlOverTheNewsItem() throws Exception {
        installBrowser();
        launch(null);
        // With both a url and a news_id, details opens the URL outside the app instead of the
        // item, and the banner hides.
        push("message", "Concert tonight", "url", "https://radio.example/concert", "news_id", "5");
        assertTrue(visible(banner()));
        assertEquals("Concert tonight", text(R.id.notification_title));
        click(R.id.notification_details);
        assertFalse(visible(banner()));
        assertEquals("https://radio.example/concert", nextStartedActivity().getDataString());

        // A message with neither url nor news_id has no details button. The banner hides by itself
        // once 10000 ms of clock time pass.
        push("message", "Just a word");
        assertFalse(visible(activity.findViewById(R.id.notification_details)));
        advanceClock(10000);
        assertFalse(visible(banner()));

        push("message", "Closing");
        // The close button hides the banner at once, without waiting for the timeout.
        click(R.id.notification_close);
        assertFalse(visible(banner()));
    }

    @Test
    public void detailsOfAPushNamingAStoredNewsItemOpenIt() throws Exception {
        // Item 7 is saved to Realm before launch so that a push naming news_id 7 finds it. Details
        // then opens a NewsItemFragment with that id and title.
        NewsItem item = new NewsItem();
        item.setId(7);
        item.setTitle("Stored item");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
        launch(null);
        push("message", "Read this", "news_id", "7");
        click(R.id.notification_details);
        NewsItemFragment page = (NewsItemFragment) currentFragment();
        assertEquals(7, page.getArguments().getLong(NewsItemFragment.TAG_ID));
        assertEquals("Stored item", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void inBackgroundPushPostsNotificationThatOpensTheBanner() throws Exception {
        launch(null);
        // Pausing, stopping and destroying the activity leaves the app in the background. The
        // non-numeric news_id must only be logged under "ERROR_MESSAGE:" with a
        // NumberFormatException, and the notification still posts.
        controller.pause().stop().destroy();
        push("title", "Radio news", "message", "New show", "news_id", "not-a-number");
        assertTrue(ShadowLog.getLogsForTag("ERROR_MESSAGE:").stream()
                .anyMatch(log -> log.throwable instanceof NumberFormatException));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Radio news", shadowOf(notification).getContentTitle());
        // Launching with the notification's saved content intent shows the banner with the
        // message. The unparsable id leaves no details button.
        launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(visible(banner()));
        assertEquals("New show", text(R.id.notification_title));
        assertFalse(visible(activity.findViewById(R.id.notification_details)));
    }
}
