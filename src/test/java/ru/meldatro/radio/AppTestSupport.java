/*
 * Base for the app's Robolectric tests. It creates one RadioServer per test run and points the app
 * at it, then resets that server and the Realm store before each test and destroys any launched
 * activity afterwards. Helpers either run pending main-looper tasks or move the looper clock
 * forward. Others simulate clicks, swipes, toolbar navigation and an installed browser, and read
 * logged analytics hits and started intents. Tests call launch or launchWithTrack before using
 * activity.
 */
package ru.meldatro.radio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ru.meldatro.radio.model.pojo.NewsItem;
import ru.meldatro.radio.model.pojo.SelectedTrack;
import ru.meldatro.radio.stub.RadioServer;
import ru.meldatro.radio.viewmodel.activities.MainActivity;

/** Runs the app under Robolectric against the stand-in server, one server for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** When the first track of the stand-in's playlist plays: cover, both links. */
    protected static final LocalTime FIRST_TRACK = LocalTime.of(0, 0, 10);
    protected static RadioServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetServerAndStore() throws Exception {
        // Only the first test creates the server and redirects the app to it; later tests reuse
        // it.
        if (server == null) {
            server = new RadioServer();
            server.pointAppHere();
        }
        // Resets the server every test: not failing, empty request logs, clock at FIRST_TRACK,
        // version 1.2.8. A change one test makes does not reach the next.
        server.failing = false;
        server.requests().clear();
        server.streamRequests().clear();
        server.time = FIRST_TRACK;
        // Gives the device the same ANDROID_ID in every test.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server.currentVersion = "1.2.8";
        Realm realm = Realm.getDefaultInstance();
        // Deletes stored news and favourites in one transaction, so each test starts with an empty
        // store.
        realm.beginTransaction();
        realm.delete(NewsItem.class);
        realm.delete(SelectedTrack.class);
        realm.commitTransaction();
    }

    @After
    public void closeActivity() {
        // Null when the test never launched. Otherwise the activity is taken through pause, stop
        // and destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity launch(Intent intent) {
        // setup takes the activity through create, start, resume and making it visible. A null
        // intent launches it without extras.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Launches the app and waits for the radio screen to show the server's track. */
    protected MainActivity launchWithTrack() throws Exception {
        launch(null);
        // Ready when the server has sent tags and the track view shows the track field of those
        // tags.
        waitFor(() -> server.lastTags() != null && text(R.id.track).equals(server.lastTags().getString("track")));
        return activity;
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls in real time: each round checks the condition, runs the due main-looper tasks,
        // then sleeps 20 ms, and fails after 10 s. The looper clock never moves here, so delayed
        // tasks stay pending.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void advanceClock(long millis) {
        // Moves the looper clock forward by millis and runs every task that falls due within that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        // Idling after the click runs whatever the click posted to the main looper.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected Fragment currentFragment() {
        // Runs pending fragment transactions first, so the lookup sees the latest screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Drags a finger across the view at height y, through the given x positions. */
    protected static void swipe(View view, float y, float... xs) {
        // All events share one down time, and event i is stamped i·20 ms later, so five x
        // positions span 80 ms. The first event is DOWN, the last UP and the rest MOVE; a single x
        // gives only DOWN.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Clicks the toolbar's navigation button: the drawer icon, or the up arrow. */
    protected static void clickToolbarNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button is found as the ImageButton child whose drawable is the
            // toolbar's navigation icon, compared by reference.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No navigation button");
    }

    /** Hits that the analytics stand-in logged. */
    protected static List<String> analytics() {
        List<String> hits = new ArrayList<>();
        // Collects the messages logged under the Tracker tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            hits.add(item.msg);
        }
        return hits;
    }

    /** Installs a browser, so that web links can be opened. */
    protected static void installBrowser() {
        // Registers an activity for http and https VIEW intents in the default category, so
        // starting a web link resolves.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // addActivityIfNotPresent keeps repeated calls from registering the activity twice.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    protected static Intent nextStartedActivity() {
        // Takes the oldest activity start not yet taken, or null when there is none.
        return shadowOf(app()).getNextStartedActivity();
    }
}
