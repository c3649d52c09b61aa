/*
 * Base screen that owns a scene2d Stage whose ScaledViewport is sized from the context's limits,
 * and passes lifecycle calls on to an optional wrapped screen. show and hide report the screen
 * name to the analytics sink, mark a wrapped AbstractScreen as active, and send input to this
 * stage or to nothing. Each render also moves the music volume toward the sound manager's target.
 * dispose frees the batch and stage, then every entry in the disposables list.
 */
package org.welvidex.gsm.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import org.welvidex.gsm.SoundManager;

/**
 * A simplified screen wrapper implementation
 */
public abstract class AbstractScreen<T extends ScreenContext> implements LoadableScreen {
    public final T context;
    public final Stage stage;

    /**
     * The wrapped screen.
     */
    protected Screen screen;
    /**
     * Name of the current screen
     */
    protected final String name;
    /**
     * Set while a wrapping screen shows this screen.
     */
    protected boolean active;

    private Array<Disposable> disposables;
    protected boolean initialized;

    private Label warningLabel = null;

    private AbstractScreen(T context, String name, Batch batch) {
        Gdx.app.debug("Screen", "Creating screen : " + name);
        this.context = context;
        this.name = name;
        this.stage = new Stage(new ScaledViewport(context.minWidth, context.minHeight, context.maxWidth, context.maxHeight), batch);
    }

    protected AbstractScreen(T context, String name) {
        // The batch holds up to 10000 vertices; a null shader makes it create its default one.
        this(context, name, new PolygonSpriteBatch(10000, null));
        // initialized marks that this screen owns the stage and its batch, so dispose frees them.
        this.initialized = true;
    }

    @Override
    public void show() {
        if (context.analytics != null) context.analytics.onEvent(name);
        if (screen != null) {
            // The wrapped screen is flagged active before its show runs; in hide the flag is
            // cleared only after hide returns.
            if (screen instanceof AbstractScreen) ((AbstractScreen<?>) screen).active = true;
            screen.show();
        }
        // Input goes to this stage alone and replaces any earlier processor; hide sets it back to
        // none.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        if (context.analytics != null) context.analytics.onScreen(name);
        if (screen != null) {
            screen.hide();
            if (screen instanceof AbstractScreen) ((AbstractScreen<?>) screen).active = false;
        }
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        Gdx.app.debug("Screen", "Disposing screen : " + name);
        if (initialized) {
            // The batch was passed into the Stage, so stage.dispose does not free it and it must
            // be disposed here.
            stage.getBatch().dispose();
            stage.dispose();
        }

        if (disposables != null && disposables.size > 0) {
            for (int i = 0, count = disposables.size; i < count; i++)
                disposables.get(i).dispose();
            // Clearing the list stops a second dispose call from disposing the same objects twice.
            disposables.clear();
        }
    }

    @Override
    public void render(float delta) {
        if (screen != null) screen.render(delta);

        /*
         * Fade the music
         */
        SoundManager sm = context.audio;
        // With no music playing there is nothing to fade.
        if (sm.music != null) {
            if (sm.music.getVolume() != sm.musicVolume) {
                float sign = sm.music.getVolume() > sm.musicVolume ? -1f : 1f;
                // Volume moves by 0.2 per second toward the target; for example, at 0.9 with
                // target 0.5 and delta 0.016, it becomes 0.8968.
                float v = MathUtils.clamp(sm.music.getVolume() + sign * delta * 0.2f, 0, 1f);
                sm.music.setVolume(v);
            }
        }
    }

    @Override
    public void pause() {
        if (screen != null) screen.pause();
    }

    @Override
    public void resume() {
        if (screen != null) screen.resume();
    }

    @Override
    public void resize(int width, int height) {
        // Zero sizes are ignored, so neither the viewport nor the wrapped screen ever receives a
        // zero dimension.
        if (width == 0 || height == 0) return;
        if (screen != null) screen.resize(width, height);
        stage.getViewport().update(width, height, true);
    }

    public final Stage getStage() {
        return stage;
    }
}
