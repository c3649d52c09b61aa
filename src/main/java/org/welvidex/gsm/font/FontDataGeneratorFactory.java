/*
 * Creates a new FreeType-backed generator for each TTF handle, which the caller must dispose.
 */
package org.welvidex.gsm.font;

import com.badlogic.gdx.files.FileHandle;

public final class FontDataGeneratorFactory implements GeneratorFactory {
    @Override
    public final FontGenerator createGenerator(FileHandle ttfFileHandle) {
        return new FontDataGenerator(ttfFileHandle);
    }
}
