package org.welvidex.gsm.font;

import com.badlogic.gdx.files.FileHandle;

/**
 * Makes the generator of a font file.
 */
public interface GeneratorFactory {
    FontGenerator createGenerator(FileHandle ttfFileHandle);
}
