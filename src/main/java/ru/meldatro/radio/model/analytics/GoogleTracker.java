/*
 * Lazily created singleton that sends every screen view and event to two Google Analytics
 * trackers. One tracker is configured from the global_tracker XML resource and the other from a
 * property id string. Each method builds the same hit for both trackers, so both properties
 * receive identical data. Events always use the category "Action" together with the caller's
 * action and an optional label.
 */
package ru.meldatro.radio.model.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.meldatro.radio.R;

/*
 * Singleton Google Analytics
 */
class GoogleTracker {

  private static final String SECOND_PROPERTY_ID = "UA-XXXXXXXX-X";

  private static GoogleTracker sInstance;

  private Tracker mMainTracker;
  private Tracker mSecondTracker;

  /*
   * Initialization
   */
  private GoogleTracker(Context context) {
    // The application context is used so that the long-lived singleton does not keep an Activity
    // alive.
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());

    mMainTracker = analytics.newTracker(R.xml.global_tracker);
    mSecondTracker = analytics.newTracker(SECOND_PROPERTY_ID);

    // Advertising id collection is switched on for both trackers.
    mMainTracker.enableAdvertisingIdCollection(true);
    mSecondTracker.enableAdvertisingIdCollection(true);
  }

  /**
   * synchronized makes concurrent first calls create a single instance. The context is used only
   * on the first call; later callers' contexts are ignored.
   */
  public static synchronized GoogleTracker getInstance(Context context) {
    if (null == sInstance) {
      sInstance = new GoogleTracker(context);
    }
    return sInstance;
  }

  /*
   * Setting screen name
   */
  void setScreenName(String screenName) {
    // The screen name is set on the tracker first, so the screen-view hit sent next, and later
    // hits, carry it.
    mMainTracker.setScreenName(screenName);
    mMainTracker.send(new HitBuilders.ScreenViewBuilder().build());
    mSecondTracker.setScreenName(screenName);
    mSecondTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /*
   * Sending event
   */
  void sendEvent(String action) {
    mMainTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).build());
    mSecondTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).build());
  }

  /*
   * Setting event with label
   */
  void sendEvent(String action, String label) {
    mMainTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).setLabel(label).build());
    mSecondTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).setLabel(label).build());
  }
}
