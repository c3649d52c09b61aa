/*
 * A touchable libGDX widget that draws atlas images for its up, over, pressed and disabled states
 * and flips a checked flag on each click. setRegions looks up regions named from a base name plus
 * fixed suffixes and sizes the widget to the largest of the up, down and over images. The inner
 * ClickListener supplies both the toggle and the pressed and over state that draw uses to pick an
 * image, with a check icon laid on top when showCheckIcon is set. hit tests against the packed
 * area of the up region rather than the full bounds, unless useSuperHit is set.
 */
package org.welvidex.loot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;

public final class ImageCheckBox extends Widget
{
    /**
     * draw reads this only when showCheckIcon is set. Writing it directly fires no ChangeEvent.
     */
    boolean checked;
    private TextureAtlas.AtlasRegion upRegion, downRegion, overRegion, disabledRegion;
    private TextureAtlas.AtlasRegion checkUpRegion, checkDownRegion, checkOverRegion;
    protected float prefWidth, prefHeight;
    /**
     * When set, drawRegion starts each region at its right edge and draws it with a negative
     * width, which flips it horizontally.
     */
    boolean mirrored = false;
    private boolean showCheckIcon = false;
    /**
     * Switches between stretching regions to the widget size and drawing them at original size,
     * centred. hit uses the same switch for its scale.
     */
    private boolean scaleToSize = false;
    private boolean isDisabled = false;
    /**
     * Makes hit fall back to the default rectangular bounds test of Actor.
     */
    boolean useSuperHit = false;
    private final ClickListener clickListener;

    public ImageCheckBox()
    {
        setTouchable(Touchable.enabled);
        clickListener = new ClickListener() {
            @Override
            public final void clicked(final InputEvent event, final float x, final float y)
            {
                final boolean newChecked = !checked;
                if (checked != newChecked) {
                    checked = newChecked;
                    // The event is taken from the shared pool and returned after firing, so
                    // listeners should not hold on to it.
                    final ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
                    // A cancelled change event reverts the toggle
                    if (fire(changeEvent)) {
                        checked = !newChecked;
                    }
                    Pools.free(changeEvent);
                }
            }
        };
        addListener(clickListener);
    }

    public ImageCheckBox(final Skin skin, final String name)
    {
        this();
        setRegions(skin.getAtlas(), name);
    }

    public ImageCheckBox(final TextureAtlas atlas, final String name)
    {
        this();
        setRegions(atlas, name);
    }

    /**
     * All seven regions must exist. findRegion returns null for an unknown name, and the size
     * lines below read fields of the up, down and over regions.
     */
    public final void setRegions(final TextureAtlas atlas, final String name)
    {
        upRegion = atlas.findRegion(name + "-up");
        downRegion = atlas.findRegion(name + "-down");
        overRegion = atlas.findRegion(name + "-over");
        disabledRegion = atlas.findRegion(name + "-disabled");
        checkUpRegion = atlas.findRegion("icon-check-up");
        checkDownRegion = atlas.findRegion("icon-check-down");
        checkOverRegion = atlas.findRegion("icon-check-over");

        // Example: up 64x48, down 66x48 and over 64x50 give a preferred size of 66x50. The widget
        // is also resized to that.
        prefWidth = Math.max(Math.max(upRegion.originalWidth, downRegion.originalWidth), overRegion.originalWidth);
        prefHeight = Math.max(Math.max(upRegion.originalHeight, downRegion.originalHeight), overRegion.originalHeight);
        setSize(prefWidth, prefHeight);
    }

    @Override
    public final float getPrefWidth()
    {
        return prefWidth;
    }

    @Override
    public final float getPrefHeight()
    {
        return prefHeight;
    }

    @Override
    public final void draw(final Batch batch, float parentAlpha)
    {
        // Lays out any pending changes before the size is used to place the regions.
        validate();

        final Color color = this.getColor();
        // Multiplying by parentAlpha lets fades on parent groups apply to this widget too.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        TextureAtlas.AtlasRegion image;

        // State priority is disabled, then pressed, then hovered, then up. The disabled branch
        // draws no check icon.
        if (isDisabled) {
            image = disabledRegion;
        } else {
            if (clickListener.isPressed()) {
                drawRegion(batch, downRegion, true);
                drawRegion(batch, checkDownRegion, showCheckIcon && checked);
                return;
            } else {
                if (clickListener.isOver()) {
                    drawRegion(batch, overRegion, true);
                    drawRegion(batch, checkOverRegion, showCheckIcon && checked);
                    return;
                } else {
                    drawRegion(batch, upRegion, true);
                    drawRegion(batch, checkUpRegion, showCheckIcon && checked);
                    return;
                }
            }
        }
        drawRegion(batch, image, true);
    }

    @Override
    public final Actor hit(final float x, final float y, final boolean touchable)
    {
        if (useSuperHit)
            return super.hit(x, y, touchable);

        // With touchable true, only an enabled widget can be hit. With touchable false, this check
        // is skipped.
        if (touchable && getTouchable() != Touchable.enabled)
            return null;

        float scaleX;
        float scaleY;

        // With scaleToSize, the up region's pixel coordinates are scaled by the widget-to-original
        // size ratio. Example: a width of 128 over an original width of 64 gives 2, so offsetX 4
        // and packedWidth 56 make x hit in [8, 120). Otherwise the coordinates are divided by the
        // actor scale.
        if (scaleToSize) {
            scaleX = getWidth() / upRegion.originalWidth;
            scaleY = getHeight() / upRegion.originalHeight;
        } else {
            scaleX = 1.0f / getScaleX();
            scaleY = 1.0f / getScaleY();
        }

        final float minX = upRegion.offsetX * scaleX;
        final float minY = upRegion.offsetY * scaleY;
        final float maxX = (upRegion.offsetX + upRegion.packedWidth) * scaleX;
        final float maxY = (upRegion.offsetY + upRegion.packedHeight) * scaleY;
        // Points inside the bounds but outside offset to offset+packed miss, so the transparent
        // margins the packer trimmed are not clickable.
        return x >= minX && x < maxX && y >= minY && y < maxY ? this : null;
    }

    /**
     * Draws a region at its packed size, shifted by the packer's trim offset, so a trimmed image
     * lands where it sat in its original frame. Nothing is drawn when visible is false.
     */
    private void drawRegion(final Batch batch, final TextureAtlas.AtlasRegion region, final boolean visible)
    {
        if (visible) {
            if (scaleToSize) {
                // The actor scale is multiplied in here because region drawing does not apply it
                // on its own.
                final float scaleX = getScaleX() * getWidth() / region.originalWidth;
                final float scaleY = getScaleY() * getHeight() / region.originalHeight;
                final float regionX = region.offsetX * scaleX;
                final float regionY = region.offsetY * scaleY;

                if (mirrored) {
                    batch.draw(region, getX() + regionX + (region.packedWidth * scaleX), getY() + regionY, -region.packedWidth * scaleX, region.packedHeight * scaleY);
                } else {
                    batch.draw(region, getX() + regionX, getY() + regionY, region.packedWidth * scaleX, region.packedHeight * scaleY);
                }
            } else {
                // Centres the original frame in the widget. Example: a width of 66 and an
                // originalWidth of 64 give an offset of 1.
                final float offsetX = (getWidth() - region.originalWidth) / 2;
                final float offsetY = (getHeight() - region.originalHeight) / 2;

                if (mirrored) {
                    batch.draw(region, getX() + offsetX + region.offsetX + region.packedWidth, getY() + offsetY + region.offsetY, -region.packedWidth, region.packedHeight);
                } else {
                    batch.draw(region, getX() + offsetX + region.offsetX, getY() + offsetY + region.offsetY, region.packedWidth, region.packedHeight);
                }
            }
        }
    }

}
