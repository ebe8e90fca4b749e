/*
 * Static entry points that forward screen views and events to the shared GoogleTracker. The
 * tracker is created from the given context on the first call.
 */
package ru.meldatro.radio.model.analytics;

import android.content.Context;

/*
 * Context provider for Google Analitics Manager
 */
public class BaseAnalytics {

  public static void setScreenName(Context context, String screenName) {
    GoogleTracker.getInstance(context).setScreenName(screenName);
  }

  public static void sendEvent(Context context, String action) {
    GoogleTracker.getInstance(context).sendEvent(action);
  }

  public static void sendEvent(Context context, String action, String label) {
    GoogleTracker.getInstance(context).sendEvent(action, label);
  }
}
