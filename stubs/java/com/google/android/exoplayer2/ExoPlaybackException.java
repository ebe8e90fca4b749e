/* Stand-in for ExoPlayer r2.1's ExoPlaybackException: a failure to play, with its cause. */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
