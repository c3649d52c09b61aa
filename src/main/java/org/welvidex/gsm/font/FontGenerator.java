package org.welvidex.gsm.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

/**
 * Makes the glyphs of one font file at the pixel sizes of font specs.
 */
public interface FontGenerator extends Disposable {
    BitmapFont.BitmapFontData createFontData(FontSpec fontSpec);
}
