package ru.meldatro.radio.model.radio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.analytics.BaseAnalytics;

/**
 * Process-wide player: one ExoPlayer shared across the app, driven by user toggles and audio focus
 * changes, and reported to listeners as the STATE_ constants below.
 */
public class RadioPlayer implements ExoPlayer.EventListener,
        AudioManager.OnAudioFocusChangeListener{
    /*
    Класс, в котором содержатся методы по управлению радио,
    так же хранится информация о его состоянии
     */

    //используемые состояния радио
    public static final int STATE_OFF = 0;
    /**
     * identifyRadioState produces only OFF, BUFFERING and SET_TO_PLAY; STATE_ERROR is sent only
     * from onPlayerError.
     */
    public static final int STATE_BUFFERING = 1;
    public static final int STATE_SET_TO_PLAY = 2;
    public static final int STATE_ERROR = -1; //ошибка воспроизведения

    //адреса потоков (the system properties radio.stream128.url and radio.stream64.url replace them)
    private static final String RADIO_URL = System.getProperty("radio.stream128.url", "https://radio-stream.example:8024/stream128app.mp3?radiostatistica=android");
    /**
     * Used when savings mode is on. The mode is read on every prepare, so a change takes effect on
     * the next start, resume or restart.
     */
    private static final String ALTERNATIVE_RADIO_URL = System.getProperty("radio.stream64.url", "http://radio-stream.example:8024/stream64.aacp");

    //синглтон для доступа из любой точки приложения
    @SuppressLint("StaticFieldLeak") //хранится только контекст приложения
    private static RadioPlayer sRadioPlayer;

    //контекст приложения, используемый для создания плеера
    private Context mApplicationContext;

    //аудиоменеджер, используемый как средство запроса аудиофокуса
    private AudioManager mAudioManager;

    //ExoPlayer - основное средство воспроизведения
    private ExoPlayer mExoPlayer;
    /**
     * Kept so that each prepare can build a fresh MediaSource from the same factories.
     */
    private DataSource.Factory mDataSourceFactory;
    private ExtractorsFactory mExtractorsFactory;

    //флаг, обозначающий, будет ли продолжено воспроизведение при возврате аудиофокуса
    private boolean mNeedToResume = false;

    //список якорей, тип Object, есть только методы добавления-удаления
    private List<Object> mAnchors;

    //список листенеров состояния плеера
    private List<RadioStateListener> mListeners;

    //последнее состояние
    private int mLastRadioState;

    /**
     * Only the application context is stored, so the static instance does not hold an activity.
     */
    private RadioPlayer(Context context){
        mAnchors = new ArrayList<>();
        mListeners = new ArrayList<>();
        mLastRadioState = STATE_OFF;

        //получаем контекст приложения
        mApplicationContext = context.getApplicationContext();

        //инициализируем плеер
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(mApplicationContext, trackSelector, loadControl);
        mExtractorsFactory = new DefaultExtractorsFactory();
        String userAgent = Util.getUserAgent(mApplicationContext, "BSRadio");
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mDataSourceFactory = new RefererHttpDataSourceFactory(userAgent, bandwidthMeter);
        // Routes player state changes and errors to onPlayerStateChanged and onPlayerError.
        mExoPlayer.addListener(this);

        //установить AudioManager, как сервис
        mAudioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The context is used only on first creation. After attemptRelease clears the instance, the
     * next call builds a new player.
     */
    public static RadioPlayer getInstance(Context context){
        if(sRadioPlayer == null) //инициализация синглтона
            sRadioPlayer = new RadioPlayer(context);

        return sRadioPlayer;
    }

    //источник в зависимости от режима сэкономленного трафика
    private MediaSource getMediaSource(){
        boolean savings = DataManager.getSavingsMode(mApplicationContext);
        Uri uri = Uri.parse(savings ? ALTERNATIVE_RADIO_URL : RADIO_URL);
        // 6 is the minimum retry count for loading; no event handler or listener is attached.
        return new ExtractorMediaSource(uri, mDataSourceFactory, mExtractorsFactory, 6, null, null);
    }

    //запустить плеер и получить аудиофокус
    private void start(){
        //отправить аналитику
        BaseAnalytics.sendEvent(mApplicationContext, Constants.PLAY);

        //запрашиваем аудиофокус
        mExoPlayer.seekToDefaultPosition();
        // Registering this object is what routes later focus losses and gains to
        // onAudioFocusChange. While another app holds the focus and denies it, nothing starts.
        if (mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        //запускаем воспроизведение
        mExoPlayer.prepare(getMediaSource());
        mExoPlayer.setPlayWhenReady(true);
        // Prevents a later focus gain from re-preparing a playback that was started explicitly.
        mNeedToResume = false;
    }

    //остановить плеер и освободить аудиофокус
    private void stop(){
        //отправить аналитику
        BaseAnalytics.sendEvent(mApplicationContext, Constants.PAUSE);
        // playWhenReady is cleared before stopping so isSetToPlay reports false and the next
        // switchState starts again.
        mExoPlayer.setPlayWhenReady(false);
        mExoPlayer.stop();
        mAudioManager.abandonAudioFocus(this);
        mNeedToResume = false;
    }

    //вызывается, если плеер играл, а аудиофокус нужно было отдать
    private void pause(){
        // A resume is only armed if playback was requested. stop leaves the player IDLE, so resume
        // has to prepare again.
        if(mExoPlayer.getPlayWhenReady()) {
            mNeedToResume = true;
            mExoPlayer.setPlayWhenReady(false);
            mExoPlayer.stop();
        }
        else
            mNeedToResume = false;
    }

    //возобновление после потери фокуса
    private void resume(){
        // Only restores what pause stopped; a focus gain after stop or stopInternally does
        // nothing.
        if(mNeedToResume) {
            //проигрыватель перийдет в IDLE состояние, здесь его нужно переинициализировать
            mExoPlayer.prepare(getMediaSource());
            mExoPlayer.setPlayWhenReady(true);
            mNeedToResume = false;
        }
    }

    //универсальный метод-переключатель, проверяет текущее состояние и соответственно включает/выключает
    public void switchState(){
        // Decided by playWhenReady, not playback state. After onPlayerError clears it, the next
        // call starts playback.
        if(isSetToPlay())
            stop();
        else
            start();
    }

    //внутренняя остановка (пауза-удаление)
    void stopInternally(){
        // Same as stop but sends no analytics event, and only touches the player if it was set to
        // play.
        if(isSetToPlay()){
            mExoPlayer.setPlayWhenReady(false);
            mExoPlayer.stop();
        }
        mAudioManager.abandonAudioFocus(this);
        mNeedToResume = false;
    }

    //перезапуск
    public void restart(){
        // Reloads the current source without changing playWhenReady, so it plays again only if it
        // was already set to play.
        mExoPlayer.stop();
        mExoPlayer.prepare(getMediaSource());
    }

    public boolean isSetToPlay(){
        return mExoPlayer.getPlayWhenReady();
    }

    /**
     * Example: true with READY gives SET_TO_PLAY, true with IDLE or ENDED gives OFF, and false
     * gives OFF for any state.
     */
    private int identifyRadioState(boolean playWhenReady, int playbackState){
        int state;
        /*
        four possible playbackStates defined in ExoPlayer:

        1. STATE_IDLE = 1 //player is stopped or has nothing to play
        2. STATE_BUFFERING = 2 //music tracks or other data is preparing for playing
        3. STATE_READY = 3 //ready to use
        4. STATE_ENDED = 4 //playing ended
         */
        if(playWhenReady && (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED)){
            if(playbackState == ExoPlayer.STATE_BUFFERING) {
                state = STATE_BUFFERING;
            }
            else {
                state = STATE_SET_TO_PLAY;
            }
        }
        else {
            state = STATE_OFF;
        }
        return state;
    }

    //получаем текущее состояние плеера
    int getRadioState(){
        boolean playWhenReady = mExoPlayer.getPlayWhenReady();
        int playbackState = mExoPlayer.getPlaybackState();
        return identifyRadioState(playWhenReady, playbackState);
    }

    //попытка полного уничтожения (вызывается, когда никто больше не использует плеер)
    public void attemptRelease(){
        // Releases only when no anchors remain. An anchor added twice needs two removals, since
        // remove drops one equal entry.
        if(mAnchors.isEmpty()){
            mExoPlayer.release();
            mAudioManager.abandonAudioFocus(this);
            mNeedToResume = false;
            sRadioPlayer = null;
        }
    }

    //управление списком слушателей
    public void addRadioStateListener(RadioStateListener listener){
        mListeners.add(listener);
    }

    public void removeRadioStateListener(RadioStateListener listener){
        mListeners.remove(listener);
    }

    //оповестить всех слушателей об изменении состояния
    private void notifyListeners(int state){
        // The list is iterated directly, so listeners must not add or remove listeners inside
        // onRadioStateChanged.
        for(RadioStateListener listener : mListeners){
            listener.onRadioStateChanged(state);
        }
    }

    //управление списком якорей
    public void addAnchor(Object anchor){
        mAnchors.add(anchor);
    }

    public void removeAnchor(Object anchor){
        mAnchors.remove(anchor);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        int state = identifyRadioState(playWhenReady, playbackState);
        // Starts the notification service on every playing or buffering callback, not only when
        // the state changes.
        if(state == STATE_BUFFERING || state == STATE_SET_TO_PLAY){
            //show notification
            RadioNotificationService.startRadioNotificationService(mApplicationContext);
        }
        // Repeated callbacks with the same mapped state are not passed on to listeners.
        if(state != mLastRadioState) {
            notifyListeners(state);
            mLastRadioState = state;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Releases focus and clears playWhenReady but does not stop the player. mLastRadioState is
        // left unchanged.
        mExoPlayer.setPlayWhenReady(false);
        mAudioManager.abandonAudioFocus(this);
        notifyListeners(STATE_ERROR);
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AudioManager gains are positive and losses negative. A ducking loss leaves playback
        // running.
        if(focusChange > 0){
            //аудиофокус возвращен
            resume();
        }
        else {
            //потерян аудиофокус
            if(focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                pause();
        }
    }

    //интерфейс слушателя состояния
    public interface RadioStateListener{
        void onRadioStateChanged(int state);
    }
}
