/*
 * Draws a scene2d label whose text lands on whole screen pixels, so scaled viewports do not blur
 * the glyphs. Preferred sizes are rounded to multiples of a DpiBitmapFont's scale. draw then moves
 * the label's position into stage coordinates, truncates it to the pixel grid and moves it back
 * before drawing the cached glyphs. Snapping is skipped when the label and its ancestors together
 * are rotated by something other than a multiple of 90 degrees.
 */
package org.welvidex.gsm.font;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A scene2d UI Label which snaps text to pixel boundaries.
 */
public final class PixelSnapLabel extends Label {
    /**
     * Scratch objects are shared by every instance, so they must only be used on the rendering
     * thread and not kept between calls.
     */
    private static final Color TMP_COLOR = new Color();
    private static final Vector2 TMP_POSITION = new Vector2();
    private final boolean textOnlyTint;
    private Color tintColor;

    public PixelSnapLabel(CharSequence text, Skin skin) {
        super(text, skin);
        textOnlyTint = true;
        tintColor = null;
    }

    @Override
    public final float getPrefWidth() {
        float w = super.getPrefWidth();
        final BitmapFont f = getStyle().font;
        if (f instanceof DpiBitmapFont) {
            float s = ((DpiBitmapFont) f).scale;
            // For example, a width of 37.3 with scale 2 gives round(18.65) = 19, which becomes 38.
            w = MathUtils.round(w / s) * s;
        }
        // A zero width is reported as 1, so an empty label still has a nonzero preferred width.
        return w == 0 ? 1 : w;
    }

    @Override
    public final float getPrefHeight() {
        float h = super.getPrefHeight();
        final BitmapFont f = getStyle().font;
        if (f instanceof DpiBitmapFont) {
            float s = ((DpiBitmapFont) f).scale;
            h = MathUtils.round(h / s) * s;
        }
        return h;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // validate runs layout first, so the glyph cache matches the current text and size before
        // it is tinted and moved.
        validate();
        Label.LabelStyle style = getStyle();

        final Color color;
        // A tint colour replaces the actor colour, unless the font is a DpiBitmapFont whose alpha
        // is 1 or more.
        if (tintColor != null && (!(getStyle().font instanceof DpiBitmapFont) || !(((DpiBitmapFont) getStyle().font).alpha >= 1)))
            color = TMP_COLOR.set(tintColor);
        else
            color = TMP_COLOR.set(getColor());
        // Parent alpha is folded in before both the background and the text use this colour.
        color.a *= parentAlpha;

        if (style.background != null) {
            batch.setColor(color.r, color.g, color.b, color.a);
            style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
        }

        // The font colour is multiplied in only after the background is drawn, so it affects the
        // text alone.
        if (style.fontColor != null)
            color.mul(style.fontColor);
        BitmapFontCache cache = getBitmapFontCache();
        cache.tint(color);

        float fx = getX(), fy = getY();
        final Stage stage = getStage();
        if (stage != null) {
            TMP_POSITION.set(fx, fy);
            final Viewport v = stage.getViewport();
            // world units per screen pixel
            float bias = v.getWorldHeight() / v.getScreenHeight();
            // Snapping only happens when one screen pixel spans more than 0.1 world units.
            if (bias > 0.1f) {
                float rot = getRotation();
                Group p = getParent();
                // Rotations are summed from this actor up to the root, because a rotated ancestor
                // would tilt the pixel grid.
                while (p != null) {
                    rot += p.getRotation();
                    p = p.getParent();
                }
                if (Math.abs((rot % 90f)) < 1e-5f) {
                    // only snap when the accumulated rotation is a multiple of 90 degrees
                    getParent().localToStageCoordinates(TMP_POSITION);
                    // Truncation moves toward zero; for example, with bias 2, x = 13.7 gives 6.85,
                    // which becomes 6 and then 12.
                    TMP_POSITION.x = ((int) (TMP_POSITION.x / bias)) * bias;
                    TMP_POSITION.y = ((int) (TMP_POSITION.y / bias)) * bias;
                    getParent().stageToLocalCoordinates(TMP_POSITION);
                }
            }
            // When snapping is skipped, the scratch vector still holds the unsnapped position set
            // above.
            fx = TMP_POSITION.x;
            fy = TMP_POSITION.y;
        }

        cache.setPosition(fx, fy);
        cache.draw(batch);
    }

}
