/*
 * Image that draws with its rotation cut to a multiple of a fixed step, then puts back the exact
 * rotation. Actions and other code therefore keep working with the unsnapped value.
 */
package org.welvidex.gsm.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public final class SnappedRotationImage extends Image {
    /**
     * rotation step in degrees
     */
    public float rotationStep = 0f;

    public SnappedRotationImage() {
        super();
    }

    public SnappedRotationImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
        // A centred origin makes the image rotate about its middle.
        setOrigin(Align.center);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        final float rot = getRotation();
        if (rotationStep != 0)
            setRotation(rotationStep * (int) (rot / rotationStep));
        super.draw(batch, parentAlpha);
        // Restoring the rotation after drawing keeps the snapped value from leaking into later
        // updates.
        setRotation(rot);
    }
}
