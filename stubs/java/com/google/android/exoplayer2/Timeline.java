/* Stand-in for ExoPlayer r2.1's Timeline, a type of the listener's callbacks. */
package com.google.android.exoplayer2;

public class Timeline {
}
