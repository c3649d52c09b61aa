/*
 * Wraps a FreeType generator built from one TTF file and turns each FontSpec into glyph data. It
 * does this by copying the spec's settings field by field into a FreeType parameter. The generator
 * holds native resources, so dispose must be called once no more font data will be made from this
 * file.
 */
package org.welvidex.gsm.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public final class FontDataGenerator implements FontGenerator {
    private final FreeTypeFontGenerator generator;

    public FontDataGenerator(FileHandle ttfFileHandle) {
        this.generator = new FreeTypeFontGenerator(ttfFileHandle);
    }

    @Override
    public final void dispose() {
        generator.dispose();
    }

    @Override
    public final BitmapFont.BitmapFontData createFontData(FontSpec fontSpec) {
        // A fresh parameter object is built on every call, so settings from one spec never carry
        // over into the next.
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        param.borderColor = fontSpec.borderColor;
        param.borderWidth = fontSpec.borderWidth;
        param.characters = fontSpec.characters;
        param.packer = fontSpec.packer;
        param.shadowOffsetX = fontSpec.shadowOffsetX;
        param.shadowOffsetY = fontSpec.shadowOffsetY;
        param.shadowColor = fontSpec.shadowColor;
        param.genMipMaps = fontSpec.genMipMaps;
        param.minFilter = fontSpec.minFilter;
        param.magFilter = fontSpec.magFilter;
        param.size = fontSpec.size;
        param.color = fontSpec.color;

        // Only font data is returned; building a BitmapFont from it is up to the caller.
        return generator.generateData(param);
    }
}
