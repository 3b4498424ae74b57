/*
 * Robolectric tests of the app's first screen, each starting from cleared process-wide state. The
 * first test launches the app and checks the list page of the main flipper with its ad, empty-list
 * text and Add button. It then draws the decor view into a bitmap and writes it out as a PNG. The
 * second test removes the active network so the flipper shows its no-connection page, then
 * restores the network and presses Retry.
 */
package me.lormerex.minecraftserverstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import me.lormerex.minecraftserverstatuslib.MainApplication;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;

/**
 * The start: launches the app as the launcher does, under MainApplication, and saves a picture of
 * the screen it shows as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.resetAppState();
    }

    @Test
    public void launcherOpensTheServerList() throws Exception {
        // Makes sure launchMain runs under the app's own Application class and not a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Activity activity = TestSupport.launchMain();

        View root = activity.getWindow().getDecorView();
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(ViewIds.main_flipper);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.layout_ad).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.text_list_empty).getVisibility());
        assertTrue(activity.findViewById(ViewIds.button_add).isShown());

        // setup has already laid out the decor view, so its width and height size the bitmap, and
        // the class's NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }

    @Test
    public void withoutNetworkTheRetryButtonChecksAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept before it is cleared so the retry step can put it back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = TestSupport.launchMain();
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(ViewIds.main_flipper);
        // Child 1 of the flipper is the no-connection page; child 0 is the server list checked in
        // the other test.
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(activity.findViewById(ViewIds.text_no_connection).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(ViewIds.button_retry).performClick();
        assertEquals(0, flipper.getDisplayedChild());
    }
}
