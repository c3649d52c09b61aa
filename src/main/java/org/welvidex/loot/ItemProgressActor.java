/*
 * Draws one achievement's icon according to its state. A hidden entry draws nothing, and an
 * unlocked one is drawn at the batch colour. A revealed one is drawn darkened, with a red progress
 * bar if it tracks progress. The bar is drawn as left cap, stretched middle and right cap, clipped
 * to the filled width.
 */
package org.welvidex.loot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import org.welvidex.gsm.achievement.Achievement;

final class ItemProgressActor extends Actor
{
	private TextureAtlas.AtlasRegion iconRegion;
	private TextureAtlas.AtlasRegion emptyRegion;
	private TextureAtlas.AtlasRegion fillRegion;
	private TextureAtlas.AtlasRegion scratchRegion;
	private Achievement item;


	public ItemProgressActor(Skin skin, Achievement item) {
		this.item = item;
		iconRegion = skin.getAtlas().findRegion(item.iconName);
		emptyRegion = skin.getAtlas().findRegion("progress-empty");
		fillRegion = skin.getAtlas().findRegion("progress-red-full");
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		float x = getX(), y = getY(), w = getWidth(), h = getHeight();
		Color batchColor = batch.getColor();

		switch (item.getState()) {
			case REVEALED:
				batch.setColor(0.25f, 0.25f, 0.25f, parentAlpha);
				batch.draw(iconRegion, x, y, w, h);

				// The progress bar
				if(item.hasProgress()) {
					float pad = 0.1f * w;
					float progW = w - 2f * pad;
					// Fill width is proportional to progress: progW 80 at 3 of 10 gives 24. The
					// empty bar is drawn at full width first and the fill over it.
					float scrollW = progW * item.getProgress() / item.requiredProgress;
					batch.setColor(batchColor.r, batchColor.g, batchColor.b, batchColor.a * parentAlpha);
					drawSplit(batch, emptyRegion, x + pad, y + 1.1f * pad, progW, h * 0.15f, progW);
					drawSplit(batch, fillRegion, x + pad, y + 1.1f * pad, progW, h * 0.15f, scrollW);
				}
				break;
			case UNLOCKED:
				batch.setColor(batchColor.r, batchColor.g, batchColor.b, batchColor.a * parentAlpha);
				batch.draw(iconRegion, x, y, w, h);
				break;
			case HIDDEN:
				break;
		}

		batch.setColor(batchColor);
	}

	private void drawSplit(Batch batch, TextureAtlas.AtlasRegion region, float x, float y, float w, float h, float actualW) {
		// One scratch region is copied on first use and then re-pointed for every slice.
		if(scratchRegion == null)
			scratchRegion = new TextureAtlas.AtlasRegion(region);

		scratchRegion.setRegion(region);
		// The region's splits give the left and right cap widths a and b, and c is the source
		// width of the middle. Caps are drawn at their pixel width.
		int a = region.splits[0];
		int b = region.splits[1];
		int c = region.packedWidth - a - b;
		int u = region.getRegionX();
		int v = region.getRegionY();
		int vheight = region.packedHeight;
		float cww = w - a - b;

		float bscale = (actualW - a) / (cww);

		// Three cases: part of the left cap only; the full left cap plus a proportional slice of
		// the middle; or the full left cap and middle plus part of the right cap. Example: a = b =
		// 6, w = 80, actualW = 40 gives bscale 34 / 68 = 0.5, so half the middle's source width.
		if(actualW < a) {
			scratchRegion.setRegion(u, v, (int)actualW, vheight);
			batch.draw(scratchRegion, x, y, actualW, h);
		} else if(actualW < w - b) {
			scratchRegion.setRegion(u, v, a, vheight);
			batch.draw(scratchRegion, x, y, a, h);
			scratchRegion.setRegion(u + a, v, (int)(c * bscale), vheight);
			batch.draw(scratchRegion, x + a, y, actualW - a, h);

		} else {
			scratchRegion.setRegion(u, v, a, vheight);
			batch.draw(scratchRegion, x, y, a, h);
			scratchRegion.setRegion(u + a, v, c, vheight);
			batch.draw(scratchRegion, x + a, y, w - b - a, h);
			scratchRegion.setRegion(u + a + c,
			                        v,
			                        (int)(actualW - (w - b)),
			                        vheight);
			batch.draw(scratchRegion, x + w - b, y, actualW - (w - b), h);
		}
	}
}
