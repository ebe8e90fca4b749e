/*
 * Hosts the app's single content frame, toolbar and navigation drawer, swapping fragments into the
 * frame and keeping the toolbar play/stop button in step with the shared RadioPlayer. onCreate
 * adds a RadioFragment as the root without a back-stack entry. Drawer items and notification
 * actions push further fragments with back-stack entries, and a back press first goes to the shown
 * fragment, then pops the whole stack back to that root. Radio state changes and local
 * notification broadcasts are received only between onStart and onStop, while a launching intent
 * can also open a banner. A static flag lets other code ask whether the activity is currently
 * started.
 */
package ru.meldatro.radio.viewmodel.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.Logger;
import ru.meldatro.radio.model.analytics.BaseAnalytics;
import ru.meldatro.radio.model.radio.RadioPlayer;
import ru.meldatro.radio.viewmodel.fragments.BaseFragment;
import ru.meldatro.radio.viewmodel.fragments.NewsFragment;
import ru.meldatro.radio.viewmodel.fragments.NewsItemFragment;
import ru.meldatro.radio.viewmodel.fragments.RadioFragment;
import ru.meldatro.radio.viewmodel.fragments.SelectedFragment;
import ru.meldatro.radio.viewmodel.fragments.SettingsFragment;
import ru.meldatro.radio.viewmodel.views.CustomActionBarDrawerToggle;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, RadioPlayer.RadioStateListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * True only between onStart and onStop; static so isInForeground can answer without a
     * reference to an activity instance.
     */
    private static boolean sInForeground;

    private DrawerLayout mDrawerLayout;

    /**
     * Created with the activity on the main thread, so the delayed banner-hide runnable touches
     * views on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Created in initDrawer; onPostCreate, onConfigurationChanged and onBackStackChanged all use
     * it, so initView must run in onCreate before them.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView mToolbarTitle;
    private View mToolbarRadioSection;
    private ImageButton mToolbarPlayStopBtn;
    private ProgressBar mToolbarProgress;
    /**
     * Created once in onCreate but registered only in onStart and unregistered in onStop, so
     * banners from broadcasts appear only while the activity is visible.
     */
    private NotificationBroadcastReceiver mNotificationReceiver;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        RadioPlayer radioPlayer = RadioPlayer.getInstance(this);
        // Paired with removeAnchor and attemptRelease in onDestroy.
        radioPlayer.addAnchor(this);

        setContentView(R.layout.activity_main);
        // Must follow setContentView, because initView looks up the toolbar, drawer and banner
        // views in the inflated layout.
        initView();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // The root fragment is added without a back-stack entry, so popping the whole stack always
        // lands back on it.
        addFragment(new RadioFragment());
        subscribeToFcmTopic();

        mNotificationReceiver = new NotificationBroadcastReceiver();

        // Routes the launching intent through the same handling as later intents, so a
        // notification extra on a cold start also opens the banner or clears the stack.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        RadioPlayer radioPlayer = RadioPlayer.getInstance(this);
        radioPlayer.removeAnchor(this);
        // Runs only after this activity has been removed as an anchor, so the release attempt no
        // longer has this activity registered.
        radioPlayer.attemptRelease();

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon once the toggle and the drawer's restored state both exist.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RadioPlayer radioPlayer = RadioPlayer.getInstance(this);
        radioPlayer.addRadioStateListener(this);
        // State changes that happened while stopped were not delivered to this listener, so the
        // button is set from the player's current state on each start.
        setPlayStopBtnState(radioPlayer.isSetToPlay());

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mNotificationReceiver, new IntentFilter(Constants.NOTIFICATION_BROADCAST_EVENT));

        sInForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        RadioPlayer.getInstance(this).removeRadioStateListener(this);
        sInForeground = false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Assumes the frame always holds a BaseFragment; onCreate puts a RadioFragment there
        // before any back press.
        BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.content_frame);
        // The shown fragment gets the first chance to consume the press, for example to close
        // something of its own.
        if (fragment.onBackPressed()) return;

        if (fm.getBackStackEntryCount() > 0) {
            // Pops every entry at once rather than one: after a notification opens a news item,
            // the stack holds the news list and the item, and one press returns straight to the
            // root RadioFragment.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }

        // Reached only with an empty back stack, so the default behaviour leaves the activity from
        // the root screen.
        super.onBackPressed();
    }

    /**
     * The base implementation is not called, so nothing is written to outState, including the
     * fragment manager's state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // OPEN_RADIO_FRAGMENT takes precedence: when it is true the stack is cleared back to the
        // root and any notification text in the same intent is ignored.
        if (intent.getBooleanExtra(Constants.OPEN_RADIO_FRAGMENT, false)) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (intent.hasExtra(Constants.NOTIFICATION_TEXT)) {
            showInAppNotification(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackStackChanged() {
        // Switches the toolbar button between the drawer icon at the root and an up arrow whenever
        // a fragment sits above the root; the up arrow's click is routed to onBackPressed in
        // initDrawer.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }


    /**
     * Looks up the toolbar views and wires their clicks before setSupportActionBar, then builds
     * the drawer toggle, which needs the toolbar.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        mToolbarRadioSection = toolbar.findViewById(R.id.toolbar_radio_section);
        mToolbarPlayStopBtn = toolbar.findViewById(R.id.t_play_stop);
        mToolbarProgress = toolbar.findViewById(R.id.t_progress_bar);
        mToolbarPlayStopBtn.setOnClickListener(this);

        setSupportActionBar(toolbar);
        initDrawer(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            // The built-in title is hidden because the title is shown in the toolbar's own
            // TextView, which setToolbarTitle updates.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        findViewById(R.id.notification_close).setOnClickListener(this);
        findViewById(R.id.notification_details).setOnClickListener(this);

        mToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAnalytics.sendEvent(MainActivity.this, Constants.TITLE);
            }
        });
    }

    private void initDrawer(Toolbar toolbar) {
        mDrawerLayout = findViewById(R.id.drawer_layout);

        mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.cd_open_drawer, R.string.cd_close_drawer);
        // When the drawer indicator is disabled the toolbar shows an up arrow, and this listener
        // makes it behave like the back key.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Navigation drawer setup
        mDrawerLayout.findViewById(R.id.close_drawer).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_news).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_selected).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_share).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_review).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_settings).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_shop).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_site).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_privacy).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_vk).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_fb).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_instagram).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_ok).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.d_yt).setOnClickListener(this);
    }


    private void closeDrawer() {
        // Guarded because drawer items and the close button can call this, and mDrawerLayout is
        // set only in initDrawer.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }


    /**
     * Used only for the root fragment: no back-stack entry and no animation, so back from the root
     * falls through to the activity.
     */
    private void addFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }


    /**
     * Adds on top of the current fragment instead of replacing it, so the fragment below stays in
     * the frame and reappears on back.
     */
    public void addFragmentWithBackStack(BaseFragment fragment) {
        if (isSameFragmentDisplaying(fragment)) return;

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }


    /**
     * Replaces the frame's content with a back-stack entry; tapping the drawer item for the screen
     * already shown does nothing because of the class check.
     */
    public void goToFragment(BaseFragment fragment) {
        if (isSameFragmentDisplaying(fragment)) return;

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**Open the news list and, if the item is already loaded, the [NewsItemFragment] page on top of it*/
    private void goToNewsItemFragment(long newsId) {
        // The item is looked up in DataManager first; NewsFragment.newInstance receives true when
        // it is not there.
        boolean isNewsDataExist = DataManager.containsNewsItem(newsId);
        NewsFragment fragment = NewsFragment.newInstance(!isNewsDataExist);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();

        // Two separate transactions make two back-stack entries: the news list below and the item
        // added on top of it. When the item is not cached only the list is shown.
        if (isNewsDataExist) {
            NewsItemFragment newsItemFragment = NewsItemFragment.newInstance(newsId);

            fm.beginTransaction()
                    .add(R.id.content_frame, newsItemFragment, newsItemFragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Compares only the class, so two different NewsItemFragment instances count as the same; it
     * expects the frame to already hold a fragment.
     */
    public boolean isSameFragmentDisplaying(Fragment fragment) {
        Fragment curFragment = getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        return fragment.getClass().equals(curFragment.getClass());
    }


    public void setToolbarTitle(int titleId) {
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(titleId);
        }
    }

    public void showHideToolbarRadioSection(boolean show) {
        // INVISIBLE rather than GONE keeps the section's space, so the toolbar title does not
        // shift when the section is hidden.
        mToolbarRadioSection.setVisibility(show? View.VISIBLE : View.INVISIBLE);
    }

    //----------------------------------------------------------------------------------------------
    //                                     Click handlers
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Items that open a fragment close the drawer first; share and external links leave it
        // open because they start another activity.
        switch (v.getId()) {
            case R.id.close_drawer:
                closeDrawer();
                break;
            case R.id.d_news:
                closeDrawer();
                goToFragment(new NewsFragment());
                BaseAnalytics.sendEvent(this, Constants.MENU_NEWS);
                break;
            case R.id.d_selected:
                closeDrawer();
                goToFragment(new SelectedFragment());
                BaseAnalytics.sendEvent(this, Constants.MENU_FAVORITES);
                break;
            case R.id.d_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.d_share_text));
                startActivity(Intent.createChooser(intent, getString(R.string.d_chooser_title)));
                BaseAnalytics.sendEvent(this, Constants.MENU_RECOMMEND);
                break;
            case R.id.d_shop:
                openWebPage(getString(R.string.d_shop_link));
                BaseAnalytics.sendEvent(this, Constants.MENU_SHOP);
                break;
            case R.id.d_review:
                openWebPage(getString(R.string.d_review_link));
                BaseAnalytics.sendEvent(this, Constants.MENU_REVIEW);
                break;
            case R.id.d_site:
                openWebPage(getString(R.string.d_site_link));
                BaseAnalytics.sendEvent(this, Constants.MENU_SITE);
                break;
            case R.id.d_settings:
                closeDrawer();
                goToFragment(new SettingsFragment());
                BaseAnalytics.sendEvent(this, Constants.MENU_SETTINGS);
                break;
            case R.id.d_vk:
                openWebPage(getString(R.string.d_vk));
                BaseAnalytics.sendEvent(this, Constants.VK);
                break;
            case R.id.d_fb:
                openWebPage(getString(R.string.d_fb));
                BaseAnalytics.sendEvent(this, Constants.FB);
                break;
            case R.id.d_instagram:
                openWebPage(getString(R.string.d_instagram));
                BaseAnalytics.sendEvent(this, Constants.INSTAGRAM);
                break;
            case R.id.d_ok:
                openWebPage(getString(R.string.d_ok));
                BaseAnalytics.sendEvent(this, Constants.OK);
                break;
            case R.id.d_yt:
                openWebPage(getString(R.string.d_yt));
                BaseAnalytics.sendEvent(this, Constants.YT);
                break;
            case R.id.d_privacy:
                openWebPage(getString(R.string.d_privacy_link));
                break;
            case R.id.t_play_stop:
                // The button icon is not changed here; it follows the state reported back through
                // onRadioStateChanged.
                RadioPlayer.getInstance(this).switchState();
                break;
            case R.id.notification_close:
                findViewById(R.id.in_app_notification).setVisibility(View.GONE);
                break;
            case R.id.notification_details:
                findViewById(R.id.in_app_notification).setVisibility(View.GONE);
                // The tag holds the intent stored by showInAppNotification when the details button
                // was made visible.
                resolveNotificationIntent((Intent) v.getTag());
                break;
        }
    }

    //----------------------------------------------------------------------------------------------
    //                                     Radio
    //----------------------------------------------------------------------------------------------

    @Override
    public void onRadioStateChanged(int newState) {
        switch (newState) {
            // An error shows a failure toast, then falls through to the stopped look. Buffering
            // shows the spinner with the pause icon, and playing shows the pause icon without the
            // spinner. Any other value changes nothing.
            case RadioPlayer.STATE_ERROR:
                showToast(this, R.string.radio_failed);
                // falls through to the stopped state
            case RadioPlayer.STATE_OFF:
                setRadioProgress(View.INVISIBLE);
                setPlayStopBtnState(false);
                break;
            case RadioPlayer.STATE_BUFFERING:
                setRadioProgress(View.VISIBLE);
                setPlayStopBtnState(true);
                break;
            case RadioPlayer.STATE_SET_TO_PLAY:
                setRadioProgress(View.INVISIBLE);
                setPlayStopBtnState(true);
                break;
        }
    }

    /**
     * True shows the pause icon and false the play icon.
     */
    private void setPlayStopBtnState(boolean isSetToPlay) {
        mToolbarPlayStopBtn.setImageResource(isSetToPlay ? R.drawable.pause_small : R.drawable.play_small);
    }

    private void setRadioProgress(int visibility) {
        mToolbarProgress.setVisibility(visibility);
    }

    //----------------------------------------------------------------------------------------------
    //                                     FCM Topic subscription
    //----------------------------------------------------------------------------------------------

    private void subscribeToFcmTopic() {
        // Subscribes to the FCM topic only when Play Services reports SUCCESS; a user-resolvable
        // error shows the standard dialog with REQUEST_GOOGLE_PLAY_SERVICES, and any other code
        // skips the subscription silently.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int code = apiAvailability.isGooglePlayServicesAvailable(this);
        if (code == ConnectionResult.SUCCESS) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(Constants.FCM_TOPIC_NAME);
            } catch (IllegalStateException e) {
                // A failed subscription is logged rather than rethrown, so onCreate still
                // finishes.
                Logger.printError("Failed to subscribe to FCM topic", e);
            }
        } else if (apiAvailability.isUserResolvableError(code)) {
            apiAvailability.showErrorDialogFragment(this, code, Constants.REQUEST_GOOGLE_PLAY_SERVICES);
        }
    }

    //----------------------------------------------------------------------------------------------
    //                          In app notification
    //----------------------------------------------------------------------------------------------

    private class NotificationBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered only while started, so a broadcast shows the banner only on a visible
         * activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            showInAppNotification(intent);
        }
    }

    private void showInAppNotification(Intent intent) {
        ViewGroup view = findViewById(R.id.in_app_notification);
        // Skipped when the current layout has no banner container.
        if (view == null) return;
        TextView title = view.findViewById(R.id.notification_title);
        view.setVisibility(View.VISIBLE);
        title.setText(intent.getStringExtra(Constants.NOTIFICATION_TEXT));

        View detailsView = findViewById(R.id.notification_details);
        long newsId = intent.getLongExtra(Constants.OPEN_NEWS_ITEM_ID, Constants.NO_NEWS_ITEM);
        // The details button appears when the intent carries a URL or a real news id; for example
        // an intent with text only hides it and the banner merely closes by timer or the close
        // button.
        if (intent.hasExtra(Constants.NOTIFICATION_URL) || newsId != Constants.NO_NEWS_ITEM) {
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setTag(intent);
        } else {
            detailsView.setVisibility(View.GONE);
        }
        // Every new banner restarts the hide timer.
        closeNotificationDelayed();
    }

    private void closeNotificationDelayed() {
        // Each banner schedules its own hide after 10000 ms; an earlier pending hide is cancelled
        // first, so a new banner stays its full 10 s.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View notification = findViewById(R.id.in_app_notification);
                if (notification != null) {
                    notification.setVisibility(View.GONE);
                }
            }
        }, 10000);
    }

    private void resolveNotificationIntent(Intent intent) {
        // A URL takes precedence: if the intent holds both a URL and a news id, only the web page
        // opens.
        if (intent.hasExtra(Constants.NOTIFICATION_URL)) {
            openWebPage(intent.getStringExtra(Constants.NOTIFICATION_URL));
        } else {
            long newsId = intent.getLongExtra(Constants.OPEN_NEWS_ITEM_ID, Constants.NO_NEWS_ITEM);
            // NO_NEWS_ITEM is the default returned when the extra is missing, so nothing opens
            // without a real id.
            if (newsId != Constants.NO_NEWS_ITEM) {
                goToNewsItemFragment(newsId);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //                                 Various instrumental methods
    //----------------------------------------------------------------------------------------------

    public static void showToast(Context context, int stringId) {
        // Static so other classes can show the same centred short toast with any Context.
        Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void openWebPage(String url) {
        openWebPage(this, url);
    }

    /**
     * A null URL is ignored rather than parsed.
     */
    public static void openWebPage(Context context, String url) {
        if (url != null) {
            openWebPage(context, Uri.parse(url));
        }
    }

    public static void openWebPage(Context context, Uri uri) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Without an app able to handle the VIEW intent, startActivity would throw, so a toast
            // is shown instead.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                showToast(context, R.string.cant_resolve_intent);
            }
        }
    }

    /**
     * Reads the flag set by onStart and onStop of whichever MainActivity instance ran them last.
     */
    public static synchronized boolean isInForeground() {
        return sInForeground;
    }
}
