/*
 * Checks the world size ScaledViewport settles on for landscape and portrait windows. A 1000 by
 * 600 window keeps its size, smaller ones are scaled up until the short side reaches 480, and
 * larger ones are scaled down to 1280 by 720.
 */
package org.welvidex.gsm.loading;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;

public class ScaledViewportTest {
    @BeforeClass
    public static void gl() throws Exception {
        GdxTest.window();
    }

    /** The world size for a window given in density independent pixels. */
    private static float[] world(final float width, final float height) throws Exception {
        return GdxTest.onGl(() -> {
            // Density is taken as 1 when the reported value is zero, negative, NaN or infinite, so
            // the pixel size passed to update stays finite.
            final float d = Gdx.graphics.getDensity(), density = d > 0 && d < Float.POSITIVE_INFINITY ? d : 1;
            final ScaledViewport viewport = new ScaledViewport(752, 480, 1280, 720);
            viewport.update(Math.round(width * density), Math.round(height * density), true);
            return new float[] {viewport.getWorldWidth(), viewport.getWorldHeight()};
        });
    }

    private static void assertWorld(final float width, final float height, final float[] world) {
        assertEquals(width, world[0], width * 0.01f);
        assertEquals(height, world[1], height * 0.01f);
    }

    @Test
    public void scaleKeepsWorldBetweenMinimumAndMaximum() throws Exception {
        assertWorld(1000, 600, world(1000, 600));
        // The short side goes from 360 to 480, a factor of 4/3, so 640 becomes about 853.3.
        assertWorld(853.3f, 480, world(640, 360));
        assertWorld(1280, 720, world(2560, 1440));
        assertWorld(480, 853.3f, world(360, 640));
        assertWorld(720, 1280, world(1440, 2560));
    }
}
