/*
 * Click handler for a dialog button. It plays the click sound, hides its dialog, and then leaves
 * the level screen for a new MenuScreen built on the same context, passing 6 to leaveFor.
 */
package org.welvidex.loot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ConfirmRestartListener extends ClickListener
{
    final LevelScreen levelScreen;
    final Dialog dialog;

    ConfirmRestartListener(final LevelScreen levelScreen, final Dialog dialog)
    {
        this.levelScreen = levelScreen;
        this.dialog = dialog;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y)
    {
        levelScreen.context.audio.playClick();
        dialog.hide();
        levelScreen.leaveFor(new MenuScreen(levelScreen.context), 6);
    }
}
