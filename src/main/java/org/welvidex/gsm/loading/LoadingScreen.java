/*
 * Standalone screen that shows a logo and word mark above a red, wrapped message read from the
 * bundled strings. Both images come from one classpath texture: the logo is its top-left quarter
 * and the word mark its top-right quarter. The screen owns its stage, the texture and a default
 * font, and frees all three in dispose. Each frame it clears to the root actor's colour and then
 * draws the stage.
 */
package org.welvidex.gsm.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Screen showing the logo and an invalid device message.
 */
public final class LoadingScreen extends ScreenAdapter {
    private final Stage stage;
    private final Texture logoTexture;
    private final BitmapFont font;

    public LoadingScreen(Viewport viewport) {
        this.stage = new Stage(viewport);

        Table table = new Table();
        table.setFillParent(true);

        this.logoTexture = new Texture(Gdx.files.classpath("org/welvidex/gsm/res/loading.png"));
        // Linear filtering keeps the images smooth when Scaling.fit resizes them.
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // UVs from 0 to 0.5 on both axes select the top-left quarter of the texture.
        final TextureRegion logoRegion = new TextureRegion(logoTexture, 0.0f, 0.0f, 0.5f, 0.5f);
        Image logoImage = new Image(new TextureRegionDrawable(logoRegion), Scaling.fit);
        logoImage.setAlign(Align.topRight);

        // U from 0.5 to 1 and V from 0 to 0.5 select the top-right quarter.
        final TextureRegion textRegion = new TextureRegion(logoTexture, 0.5f, 0.0f, 1f, 0.5f);
        Image textImage = new Image(new TextureRegionDrawable(textRegion), Scaling.fit);
        // The colour multiplies the texels, so white art in this region is drawn black.
        textImage.setColor(Color.BLACK);
        textImage.setAlign(Align.topLeft);

        final Table logoTable = new Table();
        // The padding between the two images is dropped on their facing sides, and their
        // alignments point toward each other, so they meet with no gap.
        logoTable.add(logoImage).pad(20f).padRight(0);
        logoTable.add(textImage).pad(20f).padLeft(0);

        // The bundle is resolved for the default locale from the strings files on the classpath.
        I18NBundle debugBundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/gsm/res/strings"), "UTF-8");

        // The default font is created inline and kept in a field so dispose can free it.
        Label messageLabel = new Label(debugBundle.get("invalid.device"), new Label.LabelStyle(font = new BitmapFont(), Color.RED));
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);

        table.add(logoTable).row();
        // fill gives the wrapping label the full cell width, so its text wraps inside the screen
        // instead of running past it.
        table.add(messageLabel).expandX().center().pad(20f).fill().row();

        stage.addActor(table);
    }

    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
        logoTexture.dispose();
        font.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // The last argument centres the camera on the resized viewport.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // act with no argument uses the frame's delta time from Gdx.graphics.
        stage.act();
        // Clear screen
        Gdx.gl.glClearColor(stage.getRoot().getColor().r, stage.getRoot().getColor().g, stage.getRoot().getColor().b, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Draw UI
        stage.draw();
    }
}
