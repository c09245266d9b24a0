/*
 * Writes a 180x320 PNG, sets it as the drawer's image source, asks for a 360-wide shot, draws one
 * frame on the GL thread, and polls for the shot. The shot arrives asynchronously, so the callback
 * stores it in a one-element array that the test thread reads.
 */
package com.prilaren.indieb.gl.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.prilaren.indieb.media.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** VideoPlayer loads an image bounded by the screen (Robolectric's is 320 x 470), so the picture fits it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewDrawerTest {

    @Test
    public void anImageSourceDrawsAndAShotHasTheAskedWidth() throws Exception {
        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreviewDrawer drawer = new PreviewDrawer();
        drawer.setSource(MediaType.IMAGE_VIDEO, image.getPath());
        // The 720x1280 draw size differs from the shot width, so the width of 360 can only come
        // from the shot request.
        drawer.setSize(720, 1280);
        Bitmap[] shot = new Bitmap[1];
        drawer.startShoot(null, 360, bitmap -> shot[0] = bitmap);
        drawer.runOnGlThread(() -> {
            try {
                // Draws at the drawer's own viewport size, which triggers the pending shot.
                drawer.draw(drawer.drawViewport.width, drawer.drawViewport.height);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Polls up to 50 times at 100 ms, about five seconds in all.
        for (int i = 0; i < 50 && shot[0] == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(shot[0]);
        assertEquals(360, shot[0].getWidth());
        // The image reports its own 180 width, since 180x320 already fits the 320x470 screen.
        assertEquals(180, drawer.getVideoWidth());
        drawer.release2();
    }
}
