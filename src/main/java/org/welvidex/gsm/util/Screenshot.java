package org.welvidex.gsm.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

public final class Screenshot {
    private Screenshot() {
    }

    /**
     * Writes the current frame to the first free file prefix + number + ".png" of the local storage.
     *
     * @param flipY true to store the frame top row first, as images are viewed
     */
    public static void saveScreenshot(String prefix, boolean flipY) {
        FileHandle file;
        int counter = 0;
        do {
            file = Gdx.files.local(prefix + counter++ + ".png");
        } while (file.exists());
        final int w = Gdx.graphics.getBackBufferWidth(), h = Gdx.graphics.getBackBufferHeight();
        final byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, flipY);
        final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        PixmapIO.writePNG(file, pixmap);
        pixmap.dispose();
    }
}
