/*
 * Bundles the shared screen services (assets, audio, text bundle, skin, event sink, device marker
 * and size bounds, all handled by ScreenContext) with a DPI-aware font manager and a GameListener.
 * Callers build it once with every collaborator, read the two extra fields directly, and call
 * dispose when finished.
 */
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

public final class LootContext extends ScreenContext implements Disposable
{
    public final DpiFontManager fontGenerator;
    public final GameListener ads;

    public LootContext(final String name,
                       final Game parent,
                       final AssetManager assets,
                       final SoundManager audio,
                       final I18NBundle bundle,
                       final Skin skin,
                       final EventSink analyticListener,
                       final Marker device,
                       final float minWidth,
                       final float minHeight,
                       final float maxWidth,
                       final float maxHeight,
                       final DpiFontManager fontGenerator,
                       final GameListener ads)
    {
        // The superclass must be set up first, and the four floats pass through in order: min
        // width, min height, max width, max height.
        super(name, parent, assets, audio, bundle, skin, analyticListener, device, minWidth, minHeight, maxWidth, maxHeight);
        this.fontGenerator = fontGenerator;
        this.ads = ads;
    }

    @Override
    public final void dispose()
    {
        // Only the font manager is released here, so fontGenerator must not be used after dispose.
        fontGenerator.dispose();
    }
}
