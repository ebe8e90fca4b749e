/*
 * Keeps the radio notification in step with RadioPlayer's state and holds the resources playback
 * needs while it plays. onCreate subscribes to the RadioPlayer singleton and replays its current
 * state, so onRadioStateChanged is the one place that redraws the notification. For buffering or
 * set-to-play it also takes the wake lock, registers the headset receiver and starts a tag poll;
 * for off it undoes these. The poll asks the server for track info every four seconds, and a
 * changed artist or title replays the state so the notification shows it. Notification buttons
 * come back as actions to onStartCommand.
 */
package ru.meldatro.radio.model.radio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.Logger;
import ru.meldatro.radio.model.network.ApiFactory;
import ru.meldatro.radio.model.network.JsonParser;
import ru.meldatro.radio.model.pojo.BasicTrackInfo;
import ru.meldatro.radio.viewmodel.activities.MainActivity;

public class RadioNotificationService extends Service implements RadioPlayer.RadioStateListener {

    /**
     * Actions the notification's PendingIntents send back to onStartCommand.
     */
    public static final String ACTION_PLAY_PAUSE = "play_pause";
    public static final String ACTION_STOP = "stop";
    /**
     * Milliseconds between tag requests; each loadTags run reposts mTagsRunnable with this delay.
     */
    private static final long LOAD_TAGS_INTERVAL = 4000;

    /**
     * One id for both startForeground and notify, so every update replaces the same notification
     * instead of adding one.
     */
    private static final int RADIO_NOTIFICATION_ID = 100;


    /**
     * WakeLock support (hold CPU alive while playing).
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * BroadcastReceiver to receive headset plug state.
     */
    private HeadsetConnectionReceiver mHeadsetReceiver;

    /**
     * Cached notification track info.
     */
    private BasicTrackInfo mCurrentTrackInfo;

    /**
     * Handler to postpone track metadata loading.
     */
    private Handler mHandler;


    /**
     * loadTags reposts this runnable on each run, so the chain keeps going until stopTagsLoading
     * removes it from mHandler.
     */
    private Runnable mTagsRunnable = new Runnable() {
        @Override
        public void run() {
            loadTags();
        }
    };
    /**
     * True while the chain runs, so repeated buffering or set-to-play callbacks never start a
     * second chain.
     */
    private boolean mTagsLoadingRunning;

    /**
     * Delayed requests to load current track info from the server.
     */
    private Call<ResponseBody> mTagsCall;

    /**
     * Registration is tracked here, so the receiver is registered at most once and unregistered
     * only while registered.
     */
    private boolean mHeadsetReceiverRegistered;

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts with empty strings, so the first notification shows the app name and a blank
        // artist.
        mCurrentTrackInfo = new BasicTrackInfo();

        mHandler = new Handler();
        mTagsLoadingRunning = false;

        mHeadsetReceiverRegistered = false;

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is acquired with no
        // timeout and held until releaseWakeLock.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioWakeLock");
        mHeadsetReceiver = new HeadsetConnectionReceiver();

        RadioPlayer radioPlayer = RadioPlayer.getInstance(this);
        radioPlayer.addAnchor(this);
        radioPlayer.addRadioStateListener(this);

        // Adjust notification to current state, otherwise it's not shown
        // until RadioPlayer changes its state at next time

        onRadioStateChanged(radioPlayer.getRadioState());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with no action, such as the one from startRadioNotificationService or the null
        // intent of a sticky restart, do nothing here beyond keeping the service started.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case ACTION_PLAY_PAUSE:
                    RadioPlayer.getInstance(this).switchState();
                    break;
                case ACTION_STOP:
                    // Sent when the notification is swiped away; onDestroy then does the teardown.
                    stopSelf();
                    break;
            }
        }
        // Asks the system to recreate the service after killing it, in which case it delivers a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // What playing held goes with the service, even when it is destroyed while playing.
        stopTagsLoading();
        // Each of these checks its own flag, so running them after STATE_OFF already did has no
        // further effect.
        manageHeadsetReceiver(false);
        releaseWakeLock();
        RadioPlayer radioPlayer = RadioPlayer.getInstance(this);
        radioPlayer.removeRadioStateListener(this);
        radioPlayer.removeAnchor(this);
        radioPlayer.attemptRelease();
    }

    @Override
    public void onRadioStateChanged(int state) {
        // onCreate and the tag callbacks also call this with the player's current state; other
        // state values change nothing.
        switch (state) {
            case RadioPlayer.STATE_OFF:
                // Stopped: drop track info and leave the notification dismissible
                mCurrentTrackInfo.clear();
                // Foreground status is dropped first so that the notification posted next can be
                // swiped away.
                stopForegroundSupport();
                // setToPlay false shows the play icon and posts through notify, not
                // startForeground.
                showOrUpdateNotification(false, false);
                manageHeadsetReceiver(false);
                stopTagsLoading();
                releaseWakeLock();
                break;
            case RadioPlayer.STATE_BUFFERING:
                // Playing, progress wheel shown
                acquireWakeLock();
                // setToPlay true routes through startForeground, so the service runs as a
                // foreground one while playing.
                showOrUpdateNotification(true, true);
                manageHeadsetReceiver(true);
                startTagsLoading();
                break;
            case RadioPlayer.STATE_SET_TO_PLAY:
                // Playing, progress wheel hidden
                acquireWakeLock();
                showOrUpdateNotification(true, false);
                manageHeadsetReceiver(true);
                startTagsLoading();
                break;
        }
    }

    private void acquireWakeLock() {
        // Wake locks count references by default, so this guard keeps repeated callbacks from
        // stacking them and lets one release free the lock.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private void startTagsLoading() {
        if (!mTagsLoadingRunning) {
            // The first request goes out at once; loadTags then schedules the next ones itself.
            loadTags(); // Start track info load
            mTagsLoadingRunning = true;
        }
    }

    private void stopTagsLoading() {
        // Both the pending repost and any in-flight request must go, or the chain would restart
        // itself. Retrofit reports a cancelled call through onFailure, which then does nothing.
        mHandler.removeCallbacks(mTagsRunnable);
        // mTagsCall stays null until the first loadTags run.
        if (mTagsCall != null) {
            mTagsCall.cancel();
        }
        mTagsLoadingRunning = false;
    }

    /**
     * Show or update the notification - play/paused, buffering etc.
     * When playing, system startForeground() is called (so the service is treated as
     * foreground one), otherwise the notification is just posted again.
     *
     * @param setToPlay      should notification show Play or Pause menu
     * @param setBufferState should we show Buffering wheel mark in notification or not
     */
    private void showOrUpdateNotification(boolean setToPlay, boolean setBufferState) {

        // The whole view is rebuilt on every call, so each update carries the current icon, wheel,
        // title and artist together.
        final RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.radio_notification);

        // Change play/pause icon

        int playPauseIcon = setToPlay ? android.R.drawable.ic_media_pause :
                android.R.drawable.ic_media_play;
        // Playing (setToPlay true) shows the pause icon; otherwise the play icon.
        notificationView.setImageViewBitmap(R.id.play_stop, BitmapFactory.decodeResource(getResources(), playPauseIcon));

        // Buffering wheel, then current song (or app name) and artist

        if (setBufferState) {
            notificationView.setViewVisibility(R.id.progress, View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the layout keeps the wheel's space and the text does not
            // shift.
            notificationView.setViewVisibility(R.id.progress, View.INVISIBLE);
        }

        // An empty title, after clear() on STATE_OFF or a failed request, falls back to the app
        // name, and the artist line is then blank.
        String notificationTrackTitle = TextUtils.isEmpty(mCurrentTrackInfo.title) ?
                getString(R.string.app_name) : mCurrentTrackInfo.title;
        notificationView.setTextViewText(R.id.title, notificationTrackTitle);
        notificationView.setTextViewText(R.id.artist, mCurrentTrackInfo.artist);

        //логика на клики

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.OPEN_RADIO_FRAGMENT, true);

        Intent deleteIntent = new Intent(this, RadioNotificationService.class);
        deleteIntent.setAction(ACTION_STOP);

        Intent playPauseIntent = new Intent(this, RadioNotificationService.class);
        playPauseIntent.setAction(ACTION_PLAY_PAUSE);

        // All three use request code 0; the two service intents differ by action, so they stay
        // separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingDeleteIntent = PendingIntent.getService(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingPlayPauseIntent = PendingIntent.getService(this, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationView.setOnClickPendingIntent(R.id.play_stop, pendingPlayPauseIntent);


        String channelId = "ru.meldatro.radio";
        String channelName = getString(R.string.black_star_radio);

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, channelName);
        }

        // Low priority and a vibration pattern of one zero delay keep the frequent updates quiet;
        // setPriority applies below API 26, where the channel has no effect.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContent(notificationView)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setVibrate(new long[]{0L})
                .setPriority(Notification.PRIORITY_LOW);


        if (setToPlay) {
            // Radio is playing, show foreground service notification
            startForeground(RADIO_NOTIFICATION_ID, builder.build());
        } else {
            // The same id is posted again, so while paused the dismissible notification replaces
            // the foreground one in place.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(RADIO_NOTIFICATION_ID, builder.build());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName){
        // Creating a channel that already exists does not duplicate it, so calling this on every
        // update is allowed.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(chan);
        }
    }

    /**
     * Manage headset plugged state receiver.
     *
     * @param registerReceiver register or not (is radio playing at the moment)
     */
    private void manageHeadsetReceiver(boolean registerReceiver) {
        if (registerReceiver) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // The filter is built on each call but used only when the receiver is not yet
            // registered.
            if (!mHeadsetReceiverRegistered) {
                registerReceiver(mHeadsetReceiver, filter);
                mHeadsetReceiverRegistered = true;
            }
        } else {
            if (mHeadsetReceiverRegistered) {
                try {
                    unregisterReceiver(mHeadsetReceiver);
                } catch (IllegalArgumentException ex) {
                    Logger.printError("Failed to unregister headset receiver", ex);
                }
                mHeadsetReceiverRegistered = false;
            }
        }
    }

    /**
     * Stop foreground support on the Service.
     */
    @SuppressWarnings("deprecation")
    private void stopForegroundSupport() {
        // Below Lollipop the notification is removed here, and STATE_OFF then posts it again
        // through notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopForeground(false); // true would dismiss current notification
        } else {
            stopForeground(true);
        }
    }

    /**
     * Run this Service as a foreground one.
     *
     * @param context Context from where we call this
     */
    public static void startRadioNotificationService(Context context) {
        Intent intent = new Intent(context, RadioNotificationService.class);
        // Uses startForegroundService on API 26 and later and startService on older versions.
        ContextCompat.startForegroundService(context, intent);
    }

    private void loadTags() {
        // Create correct URL with URL params
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000L;

        // Only the newest call is kept, so stopTagsLoading can cancel it; the fourth argument is 1
        // while the player is set to play, else 0.
        mTagsCall = ApiFactory.getGeneralService()
                .getRadioTags2(ApiFactory.TYPE, getAndroidId(),
                        ApiFactory.OS, RadioPlayer.getInstance(this).isSetToPlay() ? 1 : 0, timestamp);
        mTagsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    final BasicTrackInfo newTrackInfo = JsonParser.parseBasicTrackInfo(response.body());
                    // A response with the same artist and title leaves the notification untouched.
                    if (!BasicTrackInfo.bothNullOrEquals(mCurrentTrackInfo, newTrackInfo)) {
                        mCurrentTrackInfo = newTrackInfo;
                        // Replaying the current state redraws the notification with the new text;
                        // the other steps it repeats check their flags and do nothing new.
                        onRadioStateChanged(RadioPlayer.getInstance(RadioNotificationService.this).getRadioState());
                    }
                } else {
                    // A non-successful response blanks the info and redraws, so the title falls
                    // back to the app name.
                    mCurrentTrackInfo.clear();
                    onRadioStateChanged(RadioPlayer.getInstance(RadioNotificationService.this).getRadioState());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call comes from stopTagsLoading and must not restart what it stopped.
                if (call.isCanceled()) return;
                mCurrentTrackInfo.clear();
                onRadioStateChanged(RadioPlayer.getInstance(RadioNotificationService.this).getRadioState());
            }
        });

        // Re-send for this task message with a little delay
        mHandler.postDelayed(mTagsRunnable, LOAD_TAGS_INTERVAL);
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        // The device's ANDROID_ID is sent as the identifier parameter; the annotation silences the
        // lint warning about hardware ids.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    ///////////////////////////////////////////////////////////////////////////
    // INNER CLASSES
    ///////////////////////////////////////////////////////////////////////////

    public class HeadsetConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast sent on registration only reports the current plug state, so
            // ignoring it keeps playback from stopping just because no headset is attached.
            if (!isInitialStickyBroadcast()) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // In this broadcast 0 means unplugged and 1 plugged, and -1 marks a missing
                    // extra; only unplugging acts.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            // Headset is unplugged
                            RadioPlayer.getInstance(context).stopInternally();
                            break;
                    }
                }
            }
        }
    }
}
