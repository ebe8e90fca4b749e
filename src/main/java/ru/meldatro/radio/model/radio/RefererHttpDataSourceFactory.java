/*
 * Builds ExoPlayer HTTP data sources that send the given user agent, report transfers to the given
 * listener, and add a fixed Referer header to each request.
 */
package ru.meldatro.radio.model.radio;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

class RefererHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String mUserAgent;
    private final TransferListener<? super DataSource> mListener;

    RefererHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener){
        mUserAgent = userAgent;
        mListener = listener;
    }

    @Override
    public HttpDataSource createDataSource() {
        // A fresh source is built on every call, so the Referer header is set here on each one;
        // null passes no content-type predicate.
        DefaultHttpDataSource src = new DefaultHttpDataSource(mUserAgent, null, mListener);
        src.setRequestProperty("Referer", "stationradio.android");
        return src;
    }
}
