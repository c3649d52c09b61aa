/*
 * Creates a LoadingScreen with a ScreenViewport on the GL thread, resizes it to 1280 by 720,
 * renders one frame and disposes it; the test passes when none of these throws.
 */
package org.welvidex.gsm.loading;

import com.badlogic.gdx.utils.viewport.ScreenViewport;

import org.junit.Test;
import org.welvidex.GdxTest;

public class LoadingScreenTest {

    @Test
    public void opensWithItsClassPathFiles() throws Exception {
        GdxTest.window();
        GdxTest.onGl(() -> {
            final LoadingScreen screen = new LoadingScreen(new ScreenViewport());
            screen.resize(1280, 720);
            screen.render(0f);
            screen.dispose();
            return null;
        });
    }
}
