package org.welvidex.gsm.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Scaling viewport
 * Divides window dimensions by 1*density to be coherent across platforms
 */
public final class ScaledViewport extends Viewport {
	private static final float baseScale = 1f;

	/* Minimum world width of the world view */
	private final float minWidth;

	/* Minimum world height of the world view */
	private final float minHeight;

	/* Maximum world width of the world view */
	private final float maxWidth;

	/* Maximum world height of the world view */
	private final float maxHeight;

	public ScaledViewport(float minWidth, float minHeight, float maxWidth, float maxHeight) {
		this(minWidth, minHeight, maxWidth, maxHeight, (byte) 0);
	}

	private ScaledViewport(float minWidth, float minHeight, float maxWidth, float maxHeight, byte b) {
		if (minWidth > minHeight) {
			this.minWidth = minHeight;
			this.minHeight = minWidth;
		} else {
			this.minWidth = minWidth;
			this.minHeight = minHeight;
		}
		if (maxWidth > maxHeight) {
			this.maxWidth = maxHeight;
			this.maxHeight = maxWidth;
		} else {
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}
		setCamera(new OrthographicCamera());
	}

	@Override
	public final void update(int desiredScreenWidth, int desiredScreenHeight, boolean centerCamera) {
		float reqMinWidth = minWidth;
		float reqMinHeight = minHeight;
		float reqMaxWidth = maxWidth;
		float reqMaxHeight = maxHeight;
		if (desiredScreenWidth > desiredScreenHeight) {
			float swap;
			swap = reqMinWidth;
			reqMinWidth = reqMinHeight;
			reqMinHeight = swap;
			swap = reqMaxWidth;
			reqMaxWidth = reqMaxHeight;
			reqMaxHeight = swap;
		}

		float hdScale = baseScale / Gdx.graphics.getDensity();
		// Without a known density (no physical screen size, e.g. a virtual display) the window's pixels are used
		if (!(hdScale > 0 && hdScale < Float.POSITIVE_INFINITY))
			hdScale = baseScale;
		float defaultWidth = hdScale * desiredScreenWidth;
		float defaultHeight = hdScale * desiredScreenHeight;

		float scale = 1;

		if (defaultWidth < reqMinWidth)
			scale = reqMinWidth / defaultWidth;

		float currentHeight = scale * defaultHeight;
		if (currentHeight < reqMinHeight)
			scale *= reqMinHeight / currentHeight;

		// The maximum width check uses the unscaled width
		if (defaultWidth > reqMaxWidth)
			scale = reqMaxWidth / defaultWidth;

		currentHeight = defaultHeight * scale;
		if (currentHeight > reqMaxHeight)
			scale *= reqMaxHeight / currentHeight;

		scale *= hdScale;

		if (desiredScreenWidth != getScreenWidth() || desiredScreenHeight != getScreenHeight()) {
			if (scale > 1f)
				Gdx.app.debug("ScreenViewport", "Scaling down : " + scale
						+ " / W:" + desiredScreenWidth + " / H:" + desiredScreenHeight + " / HDScale:" + hdScale
						+ " / MinW:" + minWidth + " / MinH:" + minHeight
						+ " / MaxW:" + maxWidth + " / MaxH:" + maxHeight);

			if (scale < 1f)
				Gdx.app.debug("ScreenViewport", "Scaling up : " + scale
						+ " / W:" + desiredScreenWidth + " / H:" + desiredScreenHeight + " / HDScale:" + hdScale
						+ " / MinW:" + minWidth + " / MinH:" + minHeight
						+ " / MaxW:" + maxWidth + " / MaxH:" + maxHeight);
		}
		setWorldSize(desiredScreenWidth * scale, scale * desiredScreenHeight);
		setScreenSize(desiredScreenWidth, desiredScreenHeight);
		super.update(desiredScreenWidth, desiredScreenHeight, centerCamera);
	}
}
