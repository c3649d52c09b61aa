/*
 * Bundles the shared services a screen is built from, along with the size limits for its viewport.
 * The constructor orders each min and max pair so the width is never larger than the height.
 */
package org.welvidex.gsm.loading;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

import org.welvidex.gsm.EventSink;
import org.welvidex.gsm.Marker;
import org.welvidex.gsm.SoundManager;

/**
 * A context used to instantiate screens
 */
public class ScreenContext {
    public final EventSink analytics;
    public final AssetManager assets;
    public final SoundManager audio;
    public final Skin skin;
    public final String name;
    public final Game game;
    public final Marker device;
    /**
     * Unlike the other services, the bundle is not final and can be swapped after construction.
     */
    public I18NBundle bundle;
    public float minWidth, minHeight, maxWidth=Float.MAX_VALUE, maxHeight=Float.MAX_VALUE;

    public ScreenContext(String name, Game game, AssetManager assets, SoundManager audio, I18NBundle bundle, Skin skin, EventSink analytics, Marker device, float minWidth, float minHeight, float maxWidth, float maxHeight) {
        super();
        this.analytics = analytics;
        this.name = name;
        this.assets = assets;
        this.audio = audio;
        this.bundle = bundle;
        this.skin = skin;
        this.game = game;
        this.device = device;
        // For example, a minimum of 1280 by 720 is stored as width 720 and height 1280; equal
        // values are kept as given.
        if(minWidth > minHeight){
            this.minWidth = minHeight;
            this.minHeight = minWidth;
        } else {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
        // The maximum pair is ordered the same way, so 1920 by 1080 becomes 1080 by 1920.
        if(maxWidth > maxHeight) {
            this.maxWidth = maxHeight;
            this.maxHeight = maxWidth;
        } else {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }
}
