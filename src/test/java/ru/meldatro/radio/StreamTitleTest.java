/*
 * Checks that RetrieverHandler hands an ACTION_METADATA message's string to the listener together
 * with the URL the handler was built with. A message with any other what value, here 7, must not
 * reach the listener.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.meldatro.radio.model.radio.metadata.OnNewMetadataListener;
import ru.meldatro.radio.model.radio.metadata.RetrieverHandler;

public class StreamTitleTest extends AppTestSupport {

    @Test
    public void metadataTitleReachesTheListenerWithItsUrl() {
        List<String> titles = new ArrayList<>();
        OnNewMetadataListener listener = (url, title) -> titles.add(url + " " + title);
        RetrieverHandler handler = new RetrieverHandler("http://stream.example/a", listener);
        Message.obtain(handler, RetrieverHandler.ACTION_METADATA, "Mira Lane - Northern Lights").sendToTarget();
        Message.obtain(handler, 7, "ignored").sendToTarget();
        // sendToTarget only queues the two messages, so idle processes them before the single
        // expected title is checked.
        idle();
        assertEquals(List.of("http://stream.example/a Mira Lane - Northern Lights"), titles);
    }
}
