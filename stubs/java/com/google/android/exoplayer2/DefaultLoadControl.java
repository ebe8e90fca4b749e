/* Stand-in for ExoPlayer r2.1's DefaultLoadControl (see LoadControl). */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
