/*
 * Receives FCM data messages and shows each one either as an in-app local broadcast, when
 * MainActivity is in the foreground, or otherwise as a system notification. Both paths fill their
 * intent through initNotificationIntent. It adds a URL if the message has one, otherwise the news
 * id parsed from news_id, and in both cases the message text. The system notification opens
 * MainActivity with those extras. On Android O and later, the channel it posts to is registered
 * first.
 */
package ru.meldatro.radio.model.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.Logger;
import ru.meldatro.radio.viewmodel.activities.MainActivity;

/**
 * Класс для получения данных из FCM и отображения уведомления на устройстве
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {

  /**
   * Keys read from the FCM data payload.
   */
  private static final String TAG_NEWS_ID = "news_id";
  private static final String TAG_URL = "url";
  private static final String TAG_NOTIFICATION_MESSAGE = "message";
  private static final String TAG_NOTIFICATION_TITLE = "title";

  /**
   * With one fixed id, each new system notification replaces the previous one instead of stacking.
   */
  private static final int NOTIFICATION_ID = 1;

  @Override
  public void onMessageReceived(RemoteMessage message) {
    super.onMessageReceived(message);
    Map<String, String> messageData = message.getData();
    // The id is parsed once and is NO_NEWS_ITEM when it is absent or invalid. Both display paths
    // then use it.
    long newsItemId = extractNewsItemId(messageData);
    if (MainActivity.isInForeground()) {
      showInAppNotification(messageData, newsItemId);
    } else {
      showNotification(messageData, newsItemId);
    }
  }

  private void showInAppNotification(Map<String, String> messageData, long newsItemId) {
    // The broadcast stays inside the app process. Only receivers registered through
    // LocalBroadcastManager for NOTIFICATION_BROADCAST_EVENT get it.
    Intent notification = new Intent(Constants.NOTIFICATION_BROADCAST_EVENT);
    notification = initNotificationIntent(notification, messageData, newsItemId);
    LocalBroadcastManager.getInstance(this).sendBroadcast(notification);
  }

  private void showNotification(Map<String, String> messageData, long newsItemId) {
    String channelId = "ru.meldatro.radio.push";
    String channelName = getString(R.string.black_star_radio_push);
    // Notification channels exist only from Android O on, and a notification posted there must
    // name one. Creating a channel with an existing id does not add a second one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel(channelId, channelName);
    }
    Intent intent = new Intent(this, MainActivity.class);
    intent = initNotificationIntent(intent, messageData, newsItemId);
    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
    // whose extras are replaced by the latest message. This matches the single NOTIFICATION_ID.
    PendingIntent pendingIntent = PendingIntent.getActivity(this,
            0 /*request code*/,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT);

    // Auto-cancel removes the notification once it is tapped. DEFAULT_ALL adds the default sound,
    // vibration and lights. Versions before O ignore the channel id.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(this, android.R.color.black))
            .setContentTitle(getNotificationTitle(messageData))
            .setContentText(messageData.get(TAG_NOTIFICATION_MESSAGE))
            .setDefaults(Notification.DEFAULT_ALL)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private void createNotificationChannel(String channelId, String channelName){
    NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.createNotificationChannel(chan);
    }
  }

  /**
   * When the payload has no title key, the app name is shown instead.
   */
  private String getNotificationTitle(Map<String, String> messageData) {
    String title = messageData.get(TAG_NOTIFICATION_TITLE);
    if (title == null) {
      title = getString(R.string.app_name);
    }
    return title;
  }

  /**
   * A URL takes precedence over the news id. For example, {url: "u", message: "Hi"} yields
   * NOTIFICATION_URL "u" and text "Hi", with no id. {news_id: "42"} yields OPEN_NEWS_ITEM_ID 42
   * and a null text.
   */
  private Intent initNotificationIntent(Intent intent, Map<String, String> messageData, long newsItemId) {
    String url = messageData.get(TAG_URL);
    if (url == null) {
      intent.putExtra(Constants.OPEN_NEWS_ITEM_ID, newsItemId);
    } else {
      intent.putExtra(Constants.NOTIFICATION_URL, url);
    }
    intent.putExtra(Constants.NOTIFICATION_TEXT, messageData.get(TAG_NOTIFICATION_MESSAGE));
    return intent;
  }

  /**
   * For example, "42" gives 42. "abc" logs the error and gives -1. A missing key gives -1, and so
   * does a key with a null value, because parseLong(null) throws NumberFormatException.
   */
  private long extractNewsItemId(Map<String, String> messageData) {
    long newsItemId = Constants.NO_NEWS_ITEM;
    if (messageData.containsKey(TAG_NEWS_ID)) {
      try {
        newsItemId = Long.parseLong(messageData.get(TAG_NEWS_ID));
      } catch (NumberFormatException e) {
        Logger.printError("Can't convert news item id to long", e);
      }
    }
    return newsItemId;
  }
}
