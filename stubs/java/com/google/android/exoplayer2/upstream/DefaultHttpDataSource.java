/*
 * Stand-in for ExoPlayer r2.1's DefaultHttpDataSource: reads a uri over HTTP with the given user
 * agent and request properties.
 */
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {

    private static final int TIMEOUT_MS = 8000;

    private final String mUserAgent;
    private final Predicate<String> mContentTypePredicate;
    private final TransferListener<? super DefaultHttpDataSource> mListener;
    private final Map<String, String> mRequestProperties = new HashMap<>();
    private HttpURLConnection mConnection;
    private InputStream mStream;

    /**
     * @param contentTypePredicate rejects a response by its content type; null takes any
     */
    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate,
                                 TransferListener<? super DefaultHttpDataSource> listener) {
        mUserAgent = userAgent;
        mContentTypePredicate = contentTypePredicate;
        mListener = listener;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        mRequestProperties.put(name, value);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mConnection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        mConnection.setConnectTimeout(TIMEOUT_MS);
        mConnection.setReadTimeout(TIMEOUT_MS);
        mConnection.setRequestProperty("User-Agent", mUserAgent);
        for (Map.Entry<String, String> property : mRequestProperties.entrySet()) {
            mConnection.setRequestProperty(property.getKey(), property.getValue());
        }
        int responseCode = mConnection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            close();
            // Failures in open are plain IOExceptions here, unlike the library's
            // InvalidResponseCodeException and InvalidContentTypeException, both
            // HttpDataSourceExceptions.
            throw new IOException("Response code " + responseCode + " for " + dataSpec.uri);
        }
        String contentType = mConnection.getContentType();
        if (mContentTypePredicate != null && !mContentTypePredicate.evaluate(contentType)) {
            close();
            throw new IOException("Content type " + contentType + " refused for " + dataSpec.uri);
        }
        mStream = mConnection.getInputStream();
        if (mListener != null) {
            mListener.onTransferStart(this, dataSpec);
        }
        return mConnection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = mStream.read(buffer, offset, readLength);
        if (read > 0 && mListener != null) {
            mListener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (mStream != null) {
                mStream.close();
                if (mListener != null) {
                    mListener.onTransferEnd(this);
                }
            }
        } finally {
            mStream = null;
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
    }
}
