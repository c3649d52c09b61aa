/*
 * Drives tutorial tooltips over a level. The constructor clears the board and places a fixed set
 * of terrain tiles for the tutorial. createTooltip builds a translucent title-and-text panel that
 * fades in near the top of the stage and keeps itself centred. dismiss fades out and removes every
 * actor held in actors, and can trigger the level screen's animationDone callback so the next
 * tutorial step can follow.
 */
package org.welvidex.loot;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;

import org.welvidex.loot.ai.TurnController;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.Terrain;

public final class Tooltip {

	final Skin skin;
	final Stage stage;
	final LevelScreen levelScreen;
	final TiledMap map;
	final TurnController controller;
	final I18NBundle bundle;
	int count;
	/**
	 * Actors that dismiss fades out and removes. The list is emptied after each dismiss.
	 */
	Array<Actor> actors = new Array<>();

	public Tooltip(Stage stage, Skin skin, LevelScreen levelScreen, TiledMap map, TurnController controller, I18NBundle bundle) {
		this.skin = skin;
		this.stage = stage;
		this.levelScreen = levelScreen;
		this.map = map;
		this.controller = controller;
		this.bundle = bundle;

		// Reset the board and place the tutorial's items
		Board b = controller.board;
		b.resetTiles();
		b.getTile(0, 2).type = Terrain.KEY;
		b.getTile(0, 3).type = Terrain.EXIT;
		b.getTile(1, 1).type = Terrain.COIN;
		b.getTile(1, 2).type = Terrain.EXTRA_MOVE;
		b.getTile(1, 3).type = Terrain.RECRUIT;
		b.getTile(2, 1).type = Terrain.TREASURE;
	}

	final Table createTooltip(final String title, final String content) {
		final float stageWidth = stage.getWidth();
		final float stageHeight = stage.getHeight();
		// The panel re-centres itself on every draw, so it stays placed correctly after the stage
		// is resized. setPosition is called only when the computed spot differs from the current
		// one.
		final Table table = new Table(skin) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				final float stageWidth = stage.getWidth();
				final float stageHeight = stage.getHeight();
				final float x = (stageWidth - getWidth()) / 2;
				// The top margin is 10% of the stage width, not the height. For example, on an
				// 800×600 stage a 640×200 panel lands at x = 80 and y = 600 − 200 − 80 = 320.
				final float y = stageHeight - getHeight() - stageWidth * .1f;
				if (x != getX() || y != getY()) {
					setPosition(x, y);
				}
				super.draw(batch, parentAlpha);
			}
		};
		table.setBackground(skin.newDrawable("ui-tooltip", 1, 1, 1, .8f));
		final float pinset = table.getBackground().getLeftWidth();
		final float rinset = table.getBackground().getRightWidth();
		table.add(new Label(title, skin, "title")).center().padBottom(10).row();
		final Label contentLabel = new Label(content, skin);
		contentLabel.setAlignment(Align.center);
		contentLabel.setWrap(true);
		// The content label is at least 80% of the stage width, and pack sizes the table to fit
		// before the first position is computed.
		table.add(contentLabel).minWidth(stageWidth * .8f).padBottom(10).expand().top().left().row();
		table.pack();
		table.setPosition((stageWidth - table.getWidth()) / 2, stageHeight - table.getHeight() - stageWidth * .1f);
		table.getColor().a = 0f;
		table.addAction(Actions.fadeIn(.25f));
		stage.getRoot().addActor(table);

		return table;
	}

	final void dismiss(final boolean showNext) {
		boolean first = true;
		for (final Actor actor : actors) {
			// When showNext is true, only the first actor also runs levelScreen.animationDone
			// after its fade. Every actor, the first included, gets a fade-out followed by
			// removal.
			if (first && showNext) {
				actor.addAction(Actions.sequence(Actions.fadeOut(.25f), Actions.run(levelScreen.animationDone), Actions.removeActor()));
			}
			actor.addAction(Actions.sequence(Actions.fadeOut(.25f), Actions.removeActor()));
			first = false;
		}
		actors.clear();
	}
}
