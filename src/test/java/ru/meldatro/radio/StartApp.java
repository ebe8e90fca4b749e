/*
 * The server is pointed at before the activity is built, so the app's requests reach it from its
 * first call. The looper is then pumped for a while before the screen is read, and the server is
 * stopped at the end. Native graphics mode lets the decor view draw real pixels into the bitmap.
 */
package ru.meldatro.radio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.meldatro.radio.model.radio.RadioPlayer;
import ru.meldatro.radio.stub.RadioServer;
import ru.meldatro.radio.viewmodel.activities.MainActivity;

/**
 * The start command's launcher, not a test: starts the stand-in server, launches MainActivity
 * under Robolectric against it, prints what the radio screen shows and writes a screenshot to
 * target/radio-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        RadioServer server = new RadioServer();
        server.pointAppHere();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper every 50 ms for about 3000 ms of wall time. This gives network
        // replies time to arrive and be handled before the text views and player state are
        // printed.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("Server:  " + server.getUrl());
        System.out.println("Title:   " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Track:   " + ((TextView) activity.findViewById(R.id.track)).getText());
        System.out.println("Artist:  " + ((TextView) activity.findViewById(R.id.artist)).getText());
        System.out.println("Playing: " + RadioPlayer.getInstance(activity).isSetToPlay());

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view in ARGB_8888. PNG ignores the quality value
        // of 100, and the relative path fails to open if the target folder does not exist.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/radio-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:  target/radio-screen.png");
        server.stop();
    }
}
