/*
 * A two-layer bar actor: both regions are looked up by name in the atlas once, and each draw tints
 * with the actor colour and parent alpha before cropping the full region to the progress fraction.
 */
package org.welvidex.gsm.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws the full region over the empty one, from the left up to the progress.
 */
public final class SplitRegionActor extends Actor {
    private final TextureRegion emptyRegion;
    private final TextureRegion fullRegion;
    private final TextureRegion part = new TextureRegion();
    private float progress;

    public SplitRegionActor(TextureAtlas atlas, String emptyRegion, String fullRegion) {
        this.emptyRegion = atlas.findRegion(emptyRegion);
        this.fullRegion = atlas.findRegion(fullRegion);
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        final Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        batch.draw(emptyRegion, getX(), getY(), getWidth(), getHeight());
        // At progress 0 or below only the empty region shows.
        if (progress > 0) {
            // Crops in texture pixels and stretches the crop over the same share of the width: a
            // 200-pixel region at progress 0.25 uses its left 50 pixels, drawn across a quarter of
            // the actor.
            part.setRegion(fullRegion, 0, 0, Math.round(fullRegion.getRegionWidth() * progress), fullRegion.getRegionHeight());
            batch.draw(part, getX(), getY(), getWidth() * progress, getHeight());
        }
    }
}
