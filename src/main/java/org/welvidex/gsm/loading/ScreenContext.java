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
    public final EventSink settings;
    public final AssetManager assets;
    public final SoundManager audio;
    public final Skin skin;
    public final String name;
    public final Game game;
    public final Marker device;
    public I18NBundle bundle;
    public float minScale, maxScale, maxVolume=Float.MAX_VALUE, maxDelta=Float.MAX_VALUE;

    public ScreenContext(String name, Game game, AssetManager assets, SoundManager audio, I18NBundle bundle, Skin skin, EventSink settings, Marker device, float minScale, float maxScale, float maxVolume, float maxDelta) {
        super();
        this.settings = settings;
        this.name = name;
        this.assets = assets;
        this.audio = audio;
        this.bundle = bundle;
        this.skin = skin;
        this.game = game;
        this.device = device;
        if(minScale > maxScale){
            this.minScale = maxScale;
            this.maxScale = minScale;
        } else {
            this.minScale = minScale;
            this.maxScale = maxScale;
        }
        if(maxVolume > maxDelta) {
            this.maxVolume = maxDelta;
            this.maxDelta = maxVolume;
        } else {
            this.maxVolume = maxVolume;
            this.maxDelta = maxDelta;
        }
    }
}
