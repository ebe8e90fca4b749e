/*
 * Passes stream titles, posted as messages, to a listener on this handler's thread, pairing each
 * title with the address given at construction.
 */
package ru.meldatro.radio.model.radio.metadata;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RetrieverHandler extends Handler {
    public static final int ACTION_METADATA = 0;
    /**
     * Held weakly so that pending messages do not keep the listener alive; once it is collected,
     * messages are dropped.
     */
    private WeakReference<OnNewMetadataListener> ref;
    private String mUrlString;

    public RetrieverHandler(String urlString, OnNewMetadataListener listener) {
        mUrlString = urlString;
        ref = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        OnNewMetadataListener listener = ref.get();
        if(listener != null){
            switch (msg.what){
                case ACTION_METADATA:
                    // ACTION_METADATA messages must carry a String in obj, or this cast throws;
                    // other message codes are ignored.
                    String streamTitle = (String)msg.obj;
                    listener.onNewStreamTitle(mUrlString, streamTitle);
                    break;
            }
        }
    }
}
