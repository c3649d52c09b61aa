/*
 * Dialog button handler. It plays the click sound, flips the game services sign-in state, hides
 * the dialog, and resumes the level screen through its animationDone callback.
 */
package org.welvidex.loot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ToggleSoundDismissListener extends ClickListener
{
    final LevelScreen levelScreen;
    final Dialog dialog;

    ToggleSoundDismissListener(final LevelScreen levelScreen, final Dialog dialog)
    {
        this.levelScreen = levelScreen;
        this.dialog = dialog;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y)
    {
        levelScreen.context.audio.playClick();
        // The context's game must be a LootGame, or the cast throws ClassCastException. If signed
        // in, this signs out; otherwise it signs in.
        if (((LootGame)levelScreen.context.game).gameServices.isSignedIn()) {
            ((LootGame)levelScreen.context.game).gameServices.signOut();
        } else {
            ((LootGame)levelScreen.context.game).gameServices.signIn();
        }
        dialog.hide();
        levelScreen.animationDone.run();
    }
}
