/*
 * Launches Main from a fresh state and prints the class of its first fragment and the visible
 * texts. It draws the window's decor view into an ARGB_8888 bitmap of the same size and writes it
 * as a PNG to target/start.png. It then asserts that the first screen is GuidanceFragment.
 */
package net.renretix.fdtodolist;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import net.renretix.fdtodolist.account.GuidanceFragment;

/**
 * The README's start command: launches Main from a fresh app state, lets its start-up run, prints the
 * texts the window shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart extends AppTestCase {

    @Test
    public void showsTheFirstScreen() throws Exception {
        Main main = AppStart.launch().get();
        System.out.println("Screen: " + main.getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName());
        System.out.println("Screen texts: " + AppStart.visibleTexts(main));
        View window = main.getWindow().getDecorView();
        // With NATIVE graphics mode the Canvas draws real pixels. The decor view must have a
        // nonzero width and height, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
        // The assertion comes after the picture is written, so target/start.png exists even when
        // the first screen is wrong.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof GuidanceFragment);
    }
}
