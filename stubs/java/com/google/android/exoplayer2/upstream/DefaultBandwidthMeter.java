/* Stand-in for ExoPlayer r2.1's DefaultBandwidthMeter: estimates the bitrate from the transfers it is told of. */
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

public class DefaultBandwidthMeter implements TransferListener<Object> {

    private long mStartMs;
    private long mBytes;
    /** Bits per second of the last finished transfer, or -1 before one finished. */
    private long mBitrateEstimate = -1;

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        mStartMs = SystemClock.elapsedRealtime();
        mBytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        mBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        long elapsedMs = SystemClock.elapsedRealtime() - mStartMs;
        if (elapsedMs > 0) {
            mBitrateEstimate = mBytes * 8000 / elapsedMs;
        }
    }
}
