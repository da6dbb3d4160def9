/*
 * Builds MainActivity on a fresh device and runs its pending main-thread work. It then draws the
 * window's decor view into an ARGB bitmap and writes that as a PNG. NATIVE graphics mode makes
 * Robolectric really render, which is what gives the picture its content.
 */
package com.evtavia.memorization;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evtavia.memorization.presentation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host here (mvn -B -q test -Dtest=Launcher): Robolectric creates the real
 * QuranApplication and MainActivity, with the content server stand-in, and the main screen is
 * saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        TestSupport.freshDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The picture takes the size of the decor view after setup; a view that has not been laid
        // out has zero size, and createBitmap rejects a zero size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // try-with-resources closes the file even if compress throws. The target directory must
        // already exist, because FileOutputStream does not create directories.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved as target/main-screen.png");
    }
}
