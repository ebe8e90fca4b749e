/* Stand-in for ExoPlayer r2.1's LoadControl; the stand-in player reads a live stream as it comes, so it takes no buffering advice. */
package com.google.android.exoplayer2;

public interface LoadControl {
}
