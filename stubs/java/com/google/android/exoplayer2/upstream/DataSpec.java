/* Stand-in for ExoPlayer r2.1's DataSpec: what a data source is to open. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
