/*
 * Stand-in for ExoPlayer r2.1's SimpleExoPlayer. Audio output is a device and is not rebuilt; the
 * rest is real: prepare reads the source's stream through its data source on a thread of its own,
 * buffering until data arrives, then ready, reading on while set to play; a read failure is
 * reported through onPlayerError. Listeners are called on the main looper.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;
    private Loader mLoader;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        cancelLoading();
        // Only an ExtractorMediaSource can be prepared here, as any other MediaSource fails this
        // cast, while the library takes any MediaSource.
        mLoader = new Loader((ExtractorMediaSource) mediaSource);
        setPlaybackState(STATE_BUFFERING);
        mLoader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return mPlaybackState;
    }

    /** A live stream has only its live edge, where reading starts anyway. */
    @Override
    public void seekToDefaultPosition() {
    }

    @Override
    public void stop() {
        cancelLoading();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        cancelLoading();
        mListeners.clear();
    }

    private void cancelLoading() {
        if (mLoader != null) {
            mLoader.mCanceled = true;
            mLoader.interrupt();
            mLoader = null;
        }
    }

    private void setPlaybackState(int playbackState) {
        if (mPlaybackState != playbackState) {
            mPlaybackState = playbackState;
            notifyStateChanged();
        }
    }

    /**
     * Listeners only ever get onPlayerStateChanged and onPlayerError from this stub, while the
     * library also reports loading, timeline and track changes.
     */
    private void notifyStateChanged() {
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }

    /** Reads one source until it ends, fails or is canceled. */
    private class Loader extends Thread {
        private final ExtractorMediaSource mSource;
        private volatile boolean mCanceled;

        Loader(ExtractorMediaSource source) {
            super("exoplayer-loader");
            mSource = source;
        }

        @Override
        public void run() {
            DataSource dataSource = mSource.getDataSourceFactory().createDataSource();
            byte[] buffer = new byte[4096];
            boolean ready = false;
            try {
                dataSource.open(new DataSpec(mSource.getUri()));
                while (!mCanceled) {
                    if (ready && !mPlayWhenReady) {
                        Thread.sleep(50);
                        continue;
                    }
                    if (dataSource.read(buffer, 0, buffer.length) == -1) {
                        post(STATE_ENDED, null);
                        return;
                    }
                    if (!ready) {
                        ready = true;
                        post(STATE_READY, null);
                    }
                }
            } catch (IOException e) {
                post(STATE_IDLE, new ExoPlaybackException(e));
            } catch (InterruptedException ignored) {
                // canceled
            } finally {
                try {
                    dataSource.close();
                } catch (IOException ignored) {
                    // the stream is given up anyway
                }
            }
        }

        private void post(final int playbackState, final ExoPlaybackException error) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoader != Loader.this) {
                        return;
                    }
                    if (error != null) {
                        mLoader = null;
                        mPlaybackState = playbackState;
                        for (EventListener listener : mListeners) {
                            listener.onPlayerError(error);
                        }
                        notifyStateChanged();
                    } else {
                        setPlaybackState(playbackState);
                    }
                }
            });
        }
    }
}
