/*
 * Robolectric tests of the settings screen reached from the drawer. Turning the savings switch
 * must store the mode through DataManager and, while a stream plays, reopen it on the
 * stream64.aacp path. The write-to-developers text must carry a clickable span that starts an
 * email chooser.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;

import ru.meldatro.radio.model.DataManager;

public class SettingsTest extends AppTestSupport {

    @Test
    public void savingsSwitchIsStoredAndRestartsAPlayingStream() throws Exception {
        launch(null);
        click(R.id.play_stop);
        waitFor(() -> !server.streamRequests().isEmpty());
        click(R.id.d_settings);
        click(R.id.savings_mode_switch);
        assertTrue(DataManager.getSavingsMode(app()));
        // A second stream request, on the small stream, shows the running stream was restarted
        // rather than left on its old path.
        waitFor(() -> server.streamRequests().size() == 2);
        assertTrue(server.streamRequests().get(1).startsWith("/stream64.aacp "));
    }

    @Test
    public void writeToUsOpensAnEmailChooser() throws Exception {
        launch(null);
        click(R.id.d_settings);
        TextView write = activity.findViewById(R.id.write_developers);
        Spanned text = (Spanned) write.getText();
        // Calls the first ClickableSpan directly, as a tap would. The chooser's EXTRA_INTENT must
        // be SENDTO to mailto: plus the configured address.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(write);
        Intent email = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + activity.getString(R.string.d_write_developers_email), email.getDataString());
    }
}
