package org.welvidex.loot;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;

import org.welvidex.gsm.EventSink;
import org.welvidex.gsm.GameListener;
import org.welvidex.gsm.Marker;
import org.welvidex.gsm.SoundManager;
import org.welvidex.gsm.font.DpiFontManager;
import org.welvidex.gsm.loading.ScreenContext;

public final class LevelScreen2 extends ScreenContext implements Disposable
{
    public final DpiFontManager fontGenerator;
    public final GameListener inputHandler;

    public LevelScreen2(final String name,
                        final Game parent,
                        final AssetManager assets,
                        final SoundManager audio,
                        final I18NBundle bundle,
                        final Skin skin,
                        final EventSink analyticListener,
                        final Marker achievements,
                        final float minScale,
                        final float maxScale,
                        final float maxVolume,
                        final float maxDelta,
                        final DpiFontManager fontGenerator,
                        final GameListener inputHandler)
    {
        super(name, parent, assets, audio, bundle, skin, analyticListener, achievements, minScale, maxScale, maxVolume, maxDelta);
        this.fontGenerator = fontGenerator;
        this.inputHandler = inputHandler;
    }

    @Override
    public final void dispose()
    {
        fontGenerator.dispose();
    }
}
