/*
 * Click handler for a button on the level screen. It plays the click sound and leaves the level
 * for a new PrivacyScreen on the same context, passing 6 to leaveFor.
 */
package org.welvidex.loot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class NextScreenListener extends ClickListener
{
    final LevelScreen levelScreen;

    NextScreenListener(LevelScreen levelScreen)
    {
        this.levelScreen = levelScreen;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y)
    {
        levelScreen.context.audio.playClick();
        levelScreen.leaveFor(new PrivacyScreen(levelScreen.context), 6);
    }

}
