/*
 * A scene2d action that switches the game to its screen on the first act and ends straight away.
 */
package org.welvidex.gsm.util;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * An action that shows the screen on the game.
 */
public class SetScreenAction extends Action {
    protected final Game game;
    protected final Screen screen;

    public SetScreenAction(Game game, Screen screen) {
        this.game = game;
        this.screen = screen;
    }

    @Override
    public boolean act(float delta) {
        game.setScreen(screen);
        // Returning true finishes the action, so setScreen runs only once.
        return true;
    }
}
