/* Stand-in for ExoPlayer r2.1's TrackGroupArray, a type of the listener's callbacks. */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
