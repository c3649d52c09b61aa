package org.welvidex.gsm.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.math.MathUtils;

/**
 * A font of the {@link DpiFontManager}: its sizes in world units and, set by {@link #applyScale}, in pixels.
 */
public final class FontSpec {
    public final String name;
    public final FileHandle fontFile;
    /** The font made from its parent's glyphs, or null */
    public final String parentName;
    /** Pixels added to the size at every display scale: the world size is size + scale * displayScale */
    public final float scale;
    /** The characters to make */
    public final String options;
    /** Border and shadow offsets in world units */
    public final float strokeWidth, shadowX, shadowY;
    private final float worldSize;
    /** The pixel size; until a display scale is applied, the size in world units */
    public int size;
    /** The characters made: the options, or a blank when the font is too small */
    public String characters;
    public float borderWidth;
    /** The border in whole pixels */
    public int border;
    public int shadowOffsetX, shadowOffsetY;
    public Color color = Color.WHITE;
    public Color borderColor = Color.BLACK;
    public Color shadowColor = new Color(0, 0, 0, 0.75f);
    public boolean oversample;
    public PixmapPacker packer;
    public TextureFilter minFilter = TextureFilter.Nearest;
    public TextureFilter magFilter = TextureFilter.Nearest;
    public boolean genMipMaps;

    public FontSpec(String name, FileHandle fontFile, float size, float scale, String options, float strokeWidth, float shadowX, float shadowY) {
        this(name, fontFile, null, size, scale, options, strokeWidth, shadowX, shadowY);
    }

    public FontSpec(String name, String parentName, float size, float scale) {
        this(name, null, parentName, size, scale, null, 0, 0, 0);
    }

    private FontSpec(String name, FileHandle fontFile, String parentName, float size, float scale, String options, float strokeWidth, float shadowX, float shadowY) {
        this.name = name;
        this.fontFile = fontFile;
        this.parentName = parentName;
        this.worldSize = size;
        this.size = Math.round(size);
        this.scale = scale;
        this.options = options;
        this.characters = options;
        this.strokeWidth = strokeWidth;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
    }

    /**
     * Sets the pixel sizes for a display scale.
     *
     * @param displayScale world units per screen pixel
     * @return whether the font is at least one pixel high and can be made
     */
    public boolean applyScale(float displayScale) {
        final int pixels = Math.round(worldSize / displayScale + scale);
        size = Math.max(1, pixels);
        characters = pixels >= 1 ? options : " ";
        borderWidth = strokeWidth / displayScale;
        border = MathUtils.ceil(borderWidth);
        shadowOffsetX = Math.round(shadowX / displayScale);
        shadowOffsetY = Math.round(shadowY / displayScale);
        return pixels >= 1;
    }
}
