/*
 * Shared constants kept in one interface: screen names and event labels, intent extra keys and the
 * local broadcast action used for push messages, FCM topic names, a request code and a sentinel
 * news id. The values are plain strings and numbers, so whatever code sends or reads an extra must
 * use the same constant for the two sides to match.
 */
package ru.meldatro.radio;

/*
 * Constants
 */
public interface Constants {
  /*
   * Screens
   */
  String NEWS_SCREEN = "News";
  String RADIO_SCREEN = "Radio";
  String SELECTED_SCREEN = "Selected tracks";
  /*
   * Events
   */
  String OPEN_RADIO_FRAGMENT = "open_radio_fragment";
  /**
   * CustomFirebaseMessagingService puts the pushed news id, a long, into the intent under this
   * extra key.
   */
  String OPEN_NEWS_ITEM_ID = "open_news_id";
  String PLAY = "Play";
  String PAUSE = "Pause";
  String READ_NEWS = "Read news";
  String SHOW_MORE_NEWS = "Show more news";
  String LIKE = "Like";
  String DISLIKE = "Dislike";
  String MENU_BUTTON = "Menu button";
  String MENU_SWIPE = "Menu swipe";
  String BANNER = "Banner";
  String MENU_FAVORITES = "Menu favorites";
  String MENU_RECOMMEND = "Menu recommend";
  String MENU_NEWS = "Menu news";
  String MENU_REVIEW = "Menu review";
  String MENU_SHOP = "Menu shop";
  String MENU_SITE = "Menu BS site";
  String VK = "VK public";
  String FB = "FB public";
  String OK = "OK public";
  String INSTAGRAM = "Instagram public";
  String YT = "YouTube channel";
  String YOUTUBE = "YouTube";
  String SETTINGS_WRITE_TO_US = "Settings write to us";
  String SHARE = "Share";
  String FAVORITE_ITEM_CLICK = "Favorite item click";
  String FAVORITE_DELETE = "Favorite delete";
  String ALBUM_COVER = "Album cover";
  String OPEN_NEWS_SECTION = "Open news section";
  String SETTINGS_SAVING_MODE = "Settings saving mode click";
  String ARTIST_TRACK = "Track/artist name";
  String GOOGLE_PLAY = "Google Play";
  String MENU_SETTINGS = "Menu settings";
  String TITLE = "Main title did tap";

  /*
   * Notifications
   */
  String NOTIFICATION_TEXT = "text";
  /**
   * CustomFirebaseMessagingService uses NOTIFICATION_URL as the extra key for a pushed URL and
   * NOTIFICATION_TEXT for the message text. A URL takes the place of the news id extra.
   */
  String NOTIFICATION_URL = "url";
  /**
   * Action of the local broadcast sent instead of a system notification while MainActivity is in
   * the foreground.
   */
  String NOTIFICATION_BROADCAST_EVENT = "n_b_event";

  /*
   * Google play services
   */
  int REQUEST_GOOGLE_PLAY_SERVICES = 1992;

  /*
   * Topics
   */
  String FCM_TOPIC_NAME = "general_android";
  String FCM_TEST_TOPIC_NAME = "test_android";

  /**
   * Sentinel news id put into the intent when a push has neither a url nor a parsable news_id.
   */
  long NO_NEWS_ITEM = -1;
}
