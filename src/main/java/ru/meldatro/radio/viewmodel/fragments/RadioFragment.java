/*
 * Shows the live radio screen: a play/stop button tied to the shared RadioPlayer, the current
 * track's title, artist and cover, like/dislike and share controls, store links and a rotating
 * banner. While started, the fragment polls the server for track tags and advances the banner
 * through one Handler; onStop removes both callbacks and unregisters the player listener, so
 * onStart has to re-arm them. Each tag response that differs from the held mRadioTags replaces it
 * and goes through updateTrackData, which redraws the text, link visibility, cover and rate
 * buttons. Banners are fetched only while the static list is still null, so later instances reuse
 * the stored list and index.
 */
package ru.meldatro.radio.viewmodel.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import io.realm.Realm;

import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.analytics.BaseAnalytics;
import ru.meldatro.radio.model.network.ApiFactory;
import ru.meldatro.radio.model.network.JsonParser;
import ru.meldatro.radio.model.pojo.Banner;
import ru.meldatro.radio.model.pojo.RadioTags;
import ru.meldatro.radio.model.pojo.RatedTrack;
import ru.meldatro.radio.model.radio.RadioPlayer;
import ru.meldatro.radio.viewmodel.activities.MainActivity;
import ru.meldatro.radio.viewmodel.activities.MessageActivity;

public class RadioFragment extends BaseFragment
        implements View.OnClickListener, RadioPlayer.RadioStateListener, RequestListener<String, Bitmap> {
    /**
     * Delay in ms between tag polls; each loadTags call schedules the next one itself.
     */
    private static final long LOAD_TAGS_INTERVAL = 5000;
    /**
     * Delay in ms between banner changes; changeBanner reschedules itself every time, even when no
     * banner can be shown.
     */
    private static final long CHANGE_BANNER_INTERVAL = 15000;
    /**
     * Static, so the fetched list and the index in sCurrentBanner outlive this view and are shared
     * with later instances of the fragment; null means not loaded yet.
     */
    private static List<Banner> sBanners;
    private static int sCurrentBanner = 0;

    private ImageButton mPlayStopBtn, mLikeIv, mDislikeIv;
    private ImageView mBannerIb, mTrackIv;
    private ProgressBar mProgress;
    private TextView mTrackTv, mArtistTv;
    private View mGooglePlayView, mYoutubeView, mBottomSectionSpace;

    /**
     * Last parsed tags for the playing track; null until a response arrives or after a failed
     * poll, which updateTrackData shows as empty fields and hidden links.
     */
    private RadioTags mRadioTags = null;
    /**
     * Handler bound to the thread that creates the fragment; both runnables are posted to it and
     * removed together in onStop.
     */
    private Handler mHandler = new Handler();
    private Runnable mTagsRunnable = new Runnable() {
        @Override
        public void run() {
            loadTags();
        }
    };
    private Runnable mBannersRunnable = new Runnable() {
        @Override
        public void run() {
            changeBanner();
        }
    };
    /**
     * Holds the track id and vote set by changeTrack; canRate decides from it and the current tags
     * whether voting is allowed, and isLike picks the filled icon.
     */
    private RatedTrack mRatedTrack = new RatedTrack();
    /**
     * False while savings mode is on; updateTrackData then skips loading covers, so the
     * placeholder set in checkSavingsModeState stays.
     */
    private boolean mLoadTrackImage = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_radio,container, false);

        mPlayStopBtn = contentView.findViewById(R.id.play_stop);
        mProgress = contentView.findViewById(R.id.progress_bar);
        mBannerIb = contentView.findViewById(R.id.banner);
        mTrackTv = contentView.findViewById(R.id.track);
        mArtistTv = contentView.findViewById(R.id.artist);
        mTrackIv = contentView.findViewById(R.id.track_image);
        mLikeIv = contentView.findViewById(R.id.like);
        mDislikeIv = contentView.findViewById(R.id.dislike);
        mGooglePlayView = contentView.findViewById(R.id.google_play);
        mYoutubeView = contentView.findViewById(R.id.youtube);
        mBottomSectionSpace = contentView.findViewById(R.id.bottom_section_space);

        mPlayStopBtn.setOnClickListener(this);
        mLikeIv.setOnClickListener(this);
        mDislikeIv.setOnClickListener(this);
        contentView.findViewById(R.id.share).setOnClickListener(this);
        mGooglePlayView.setOnClickListener(this);
        mYoutubeView.setOnClickListener(this);
        // A TextView only scrolls a marquee ellipsize while it is selected.
        mTrackTv.setSelected(true);
        mTrackIv.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        mTrackTv.setOnClickListener(this);
        mArtistTv.setOnClickListener(this);
        mTrackIv.setOnClickListener(this);

        return contentView;
    }

    /**
     * Requests banners over the network only when no earlier instance has stored them; otherwise
     * the stored list is shown at the stored index straight away. The version check runs on every
     * view creation.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (sBanners == null) {
            loadBanners();
        } else {
            showBanners();
        }
        checkAppVersion();
    }

    /**
     * Sets the button from the player's current state because changes made while stopped were not
     * delivered to this listener. loadTags fetches at once and starts the polling chain; the
     * banner chain starts after one full interval since the current banner is already shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(R.string.black_star_radio);
        mActivity.showHideToolbarRadioSection(false);

        RadioPlayer radioPlayer = RadioPlayer.getInstance(mActivity);
        radioPlayer.addRadioStateListener(this);
        setPlayStopBtnState(radioPlayer.isSetToPlay());

        checkSavingsModeState();
        loadTags();
        mHandler.postDelayed(mBannersRunnable, CHANGE_BANNER_INTERVAL);
        updateTrackData();
    }

    /**
     * Stops both chains and player callbacks while the fragment is not visible; a network response
     * already in flight can still arrive, which is why updateTrackData checks getView.
     */
    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mTagsRunnable);
        mHandler.removeCallbacks(mBannersRunnable);
        RadioPlayer.getInstance(mActivity).removeRadioStateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseAnalytics.setScreenName(mActivity, Constants.RADIO_SCREEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_stop:
                RadioPlayer.getInstance(mActivity).switchState();
                break;
            case R.id.banner:
                BaseAnalytics.sendEvent(mActivity, Constants.BANNER);
                // Reached only while the shown banner has a link, because showCurrentBanner
                // registers this listener only in that case.
                mActivity.openWebPage(sBanners.get(sCurrentBanner).getLink());
                break;
            case R.id.track:
            case R.id.artist:
                BaseAnalytics.sendEvent(mActivity, Constants.ARTIST_TRACK);
                break;
            case R.id.track_image:
                BaseAnalytics.sendEvent(mActivity, Constants.ALBUM_COVER);
                break;
            case R.id.like:
                // Voting goes ahead only when canRate allows it for the current tags. A like is
                // also saved to the local selection through a short-lived Realm instance closed
                // right after, sent to the server, and followed by MessageActivity with a fade-in.
                if (mRatedTrack.canRate(mRadioTags)) {
                    BaseAnalytics.sendEvent(mActivity, Constants.LIKE);
                    mRatedTrack.changeTrack(mRadioTags.getId(), true);
                    Realm realm = Realm.getDefaultInstance();
                    DataManager.saveSelectedTrack(realm, mRadioTags);
                    realm.close();
                    mLikeIv.setImageResource(R.drawable.like_full);
                    sendLike(true);
                    Intent intent = new Intent(mActivity, MessageActivity.class);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.fade_in, 0);
                }
                break;
            case R.id.dislike:
                // A dislike is recorded and sent but, unlike a like, not saved to the local
                // selection.
                if (mRatedTrack.canRate(mRadioTags)) {
                    BaseAnalytics.sendEvent(mActivity, Constants.DISLIKE);
                    mRatedTrack.changeTrack(mRadioTags.getId(), false);
                    mDislikeIv.setImageResource(R.drawable.dislike_full);
                    sendLike(false);
                }
                break;
            case R.id.share:
                BaseAnalytics.sendEvent(mActivity, Constants.SHARE);
                shareTrack();
                break;
            case R.id.google_play:
                BaseAnalytics.sendEvent(mActivity, Constants.GOOGLE_PLAY);
                if (mRadioTags != null) {
                    mActivity.openWebPage(mRadioTags.getGooglePlay());
                }
                break;
            case R.id.youtube:
                BaseAnalytics.sendEvent(mActivity, Constants.YOUTUBE);
                if (mRadioTags != null) {
                    mActivity.openWebPage(mRadioTags.getYoutube());
                }
                break;
        }
    }

    @Override
    public void onRadioStateChanged(int state) {
        // Buffering keeps the pause icon because the player is already set to play; the spinner is
        // hidden in every other handled state.
        switch (state) {
            case RadioPlayer.STATE_BUFFERING: // connecting
                mProgress.setVisibility(View.VISIBLE);
                setPlayStopBtnState(true);
                break;
            case RadioPlayer.STATE_ERROR: // failed, then handled as stopped
                MainActivity.showToast(mActivity, R.string.radio_failed);
            case RadioPlayer.STATE_OFF: // stopped
                mProgress.setVisibility(View.INVISIBLE);
                setPlayStopBtnState(false);
                break;
            case RadioPlayer.STATE_SET_TO_PLAY: // playing
                mProgress.setVisibility(View.INVISIBLE);
                setPlayStopBtnState(true);
                break;
        }
    }

    private void setPlayStopBtnState(boolean isSetToPlay) {
        mPlayStopBtn.setImageResource(isSetToPlay ? R.drawable.pause_large : R.drawable.play_large);
    }

    /**
     * Builds "artist - track" from the tags, dropping whichever part is null: artist A with no
     * track gives "A", no artist with track T gives " - T". Does nothing while no tags are known.
     */
    private void shareTrack() {
        if (mRadioTags != null) {
            String data = (mRadioTags.getArtist() != null ? mRadioTags.getArtist() : "");
            data += (mRadioTags.getTrack() != null ? " - " + mRadioTags.getTrack() : "");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.r_share_text, data));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.d_chooser_title)));
        }
    }

    /**
     * Reports the app version to the server and shows the update dialog only when the response
     * succeeds and JsonParser judges the version not current; failures are ignored.
     */
    private void checkAppVersion() {
        Call<ResponseBody> call = ApiFactory.getGeneralService().checkAppVersion(ApiFactory.OS, "1.2.8");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && !JsonParser.parseVersionRelevance(response.body())) {
                    showUpdateDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The parsed list goes into the static field before it is shown, so later instances skip this
     * request; on failure sBanners stays null and the next onViewCreated tries again.
     */
    private void loadBanners() {
        Call<ResponseBody> call = ApiFactory.getGeneralService().getBanners(ApiFactory.TYPE);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    sBanners = JsonParser.parseBanners(response.body());
                    showBanners();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Shows nothing when mActivity is null; the single button opens the review link.
     */
    private void showUpdateDialog() {
        if (mActivity != null) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.ud_message)
                    .setPositiveButton(R.string.ud_positive_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mActivity.openWebPage(getString(R.string.d_review_link));
                        }
                    })
                    .show();
        }
    }

    private void showBanners() {
        if (canShowBanner()) {
            mBannerIb.setVisibility(View.VISIBLE);
            showCurrentBanner();
        }
    }

    /**
     * Advances the index with wrap-around, e.g. with 3 banners index 2 becomes 0, and always
     * reposts itself so rotation continues until onStop removes it.
     */
    private void changeBanner() {
        if (canShowBanner()) {
            sCurrentBanner = (sCurrentBanner + 1) % sBanners.size();
            showCurrentBanner();
        }
        mHandler.postDelayed(mBannersRunnable, CHANGE_BANNER_INTERVAL);
    }

    /**
     * Checks the static index against the list size and needs an attached activity and the banner
     * view before loading with Glide. A banner without a link gets its click listener removed, so
     * onClick never opens a missing link.
     */
    private void showCurrentBanner() {
        if (sCurrentBanner >= 0 && sCurrentBanner < sBanners.size()
        && getActivity() != null && mBannerIb != null) {
            Banner banner = sBanners.get(sCurrentBanner);
            Glide.with(this)
                    .load(banner.getImage())
                    .crossFade()
                    .into(mBannerIb);
            if (banner.getLink() != null) {
                mBannerIb.setOnClickListener(this);
            } else {
                mBannerIb.setOnClickListener(null);
            }
        }
    }

    private boolean canShowBanner() {
        return sBanners != null && !sBanners.isEmpty() && mBannerIb != null;
    }

    /**
     * Reread on every onStart, so a changed savings setting applies on return to this screen.
     */
    private void checkSavingsModeState() {
        mLoadTrackImage = !DataManager.getSavingsMode(mActivity);
        if (!mLoadTrackImage) {
            mTrackIv.setImageResource(R.drawable.cover_placeholder);
        }
    }

    /**
     * Sends the device id, platform, 1 or 0 for whether the player is set to play, and the time in
     * whole seconds, e.g. 12345678 ms becomes 12345. The next poll is posted right after
     * enqueueing, not after the response, so polls keep their interval whatever the latency.
     */
    private void loadTags() {
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        Call<ResponseBody> call = ApiFactory.getGeneralService()
                .getRadioTags2(ApiFactory.TYPE, getAndroidId(), ApiFactory.OS,
                        RadioPlayer.getInstance(mActivity).isSetToPlay() ? 1 : 0, timestamp);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    RadioTags newRadioTags = JsonParser.parseRadioTags(response.body());
                    // Only changed tags trigger a redraw, so an unchanged track does not reload
                    // its cover on every poll.
                    if (!RadioTags.bothNullOrEquals(mRadioTags, newRadioTags)) {
                        mRadioTags = newRadioTags;
                        updateTrackData();
                    }
                } else {
                    // An error response or a failure clears the tags so the screen blanks instead
                    // of showing a stale track.
                    mRadioTags = null;
                    updateTrackData();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mRadioTags = null;
                updateTrackData();
            }
        });
        mHandler.postDelayed(mTagsRunnable, LOAD_TAGS_INTERVAL);
    }

    /**
     * getView guards responses that arrive after the view is gone. The spacer shows only when both
     * store links exist. With savings mode off, a null image is still passed to Glide, and
     * listener(this) routes loaded covers through onResourceReady for a cross-fade.
     */
    private void updateTrackData() {
        if (getView() != null) {
            String image;
            if (mRadioTags == null) {
                mTrackTv.setText(null);
                mArtistTv.setText(null);
                mGooglePlayView.setVisibility(View.GONE);
                mYoutubeView.setVisibility(View.GONE);
                mBottomSectionSpace.setVisibility(View.GONE);
                image = null;
            } else {
                boolean hasGooglePlayLink = !TextUtils.isEmpty(mRadioTags.getGooglePlay());
                boolean hasYoutubeLink = !TextUtils.isEmpty(mRadioTags.getYoutube());

                mTrackTv.setText(mRadioTags.getTrack());
                mArtistTv.setText(mRadioTags.getArtist());
                mGooglePlayView.setVisibility(hasGooglePlayLink ? View.VISIBLE : View.GONE);
                mYoutubeView.setVisibility(hasYoutubeLink ? View.VISIBLE : View.GONE);
                mBottomSectionSpace.setVisibility(hasGooglePlayLink && hasYoutubeLink ? View.VISIBLE : View.GONE);

                image = mRadioTags.getImage();
            }

            if (mLoadTrackImage) {
                Glide.with(this)
                        .load(image)
                        .asBitmap()
                        .listener(this)
                        .into(mTrackIv);
            }
            updateRateControls();
        }
    }

    /**
     * Plain icons while voting is open or no tags are known; otherwise only the icon of the
     * recorded vote is filled.
     */
    private void updateRateControls() {
        if (mRatedTrack.canRate(mRadioTags) || mRadioTags == null) {
            mLikeIv.setImageResource(R.drawable.like);
            mDislikeIv.setImageResource(R.drawable.dislike);
        } else {
            if (mRatedTrack.isLike) {
                mLikeIv.setImageResource(R.drawable.like_full);
            } else {
                mDislikeIv.setImageResource(R.drawable.dislike_full);
            }
        }
    }

    /**
     * The vote is sent with the artist and track names and 1 for like or 0 for dislike; both
     * outcomes are ignored.
     */
    private void sendLike(boolean isLike) {
        Call<ResponseBody> call = ApiFactory.getGeneralService()
                .sendLikes(ApiFactory.TYPE, getAndroidId(),
                        mRadioTags.getArtist(), mRadioTags.getTrack(), isLike ? 1 : 0);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * ANDROID_ID identifies this device to the server in tag polls and votes; the lint warning
     * about hardware ids is suppressed.
     */
    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returning false lets Glide handle the load failure in its default way.
     */
    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }

    /**
     * Cross-fades the cover into its ImageView and returns whether the animation set the drawable,
     * so Glide does not set it a second time. The cast holds because covers are loaded only with
     * into(ImageView), which Glide wraps in an ImageViewTarget.
     */
    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        ImageViewTarget imTarget = (ImageViewTarget) target;
        return new DrawableCrossFadeFactory<>().build(isFromMemoryCache, isFirstResource)
                .animate(new BitmapDrawable(imTarget.getView().getResources(), resource), imTarget);
    }
}
