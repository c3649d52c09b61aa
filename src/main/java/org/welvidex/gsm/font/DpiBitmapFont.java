package org.welvidex.gsm.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * A font made for one display scale by the {@link DpiFontManager}.
 */
public final class DpiBitmapFont extends BitmapFont {
    /** The display scale (world units per screen pixel) the font was made for, 0 for the placeholder */
    public float scale;
    /** The border width in pixels */
    public int border;
    /** The font's opacity; below 1 a label's tint also applies to its text */
    public float alpha = 1f;
    /** The font made to replace this one, null while this one is current */
    public DpiBitmapFont parent;

    /**
     * A placeholder without glyphs, held by the skin until the fonts are made.
     */
    public DpiBitmapFont() {
        this(new BitmapFontData(), Array.with(new TextureRegion()));
    }

    public DpiBitmapFont(BitmapFontData data, Array<TextureRegion> pageRegions) {
        super(data, pageRegions, false);
    }
}
