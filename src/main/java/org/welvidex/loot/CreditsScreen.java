/*
 * Builds the credits screen: a scrollable table of HTML-formatted credit text, followed by play
 * statistics when there are any, layered under a back button in a full-screen stack. Back, Escape
 * and the button all play a click, fade the stage out for half a second and then switch to a new
 * MenuScreen. The screen also acts as the HtmlLabel resource provider, opening links and looking
 * up drawables and fonts in the shared skin. Input is attached to the stage in show and released
 * in hide, and render clears to black before acting and drawing the stage.
 */
package org.welvidex.loot;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.welvidex.gsm.loading.AbstractScreen;
import org.welvidex.gsm.html.HtmlLabel;
import org.welvidex.gsm.util.SetScreenAction;
import org.welvidex.gsm.util.StringUtils;

public final class CreditsScreen extends AbstractScreen<LootContext> implements HtmlLabel.Resources {
    private final HtmlLabel creditsText;
    /**
     * Kept so resize can reset the text width to the new stage width.
     */
    private final Cell<?> textCell;

    public CreditsScreen(final LootContext context) {
        super(context, CreditsScreen.class.getName());
        // Padding is one hundredth of the screen width but never below 10 pixels, so a 1920-wide
        // screen gets 19 and an 800-wide one gets 10.
        int textPadding = Math.max(10, Gdx.graphics.getWidth() / 100);
        final TextureAtlas atlas = context.assets.get("loot.atlas", TextureAtlas.class);
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                    context.audio.playClick();
                    stage.addAction(sequence(fadeOut(.5f), new SetScreenAction(context.game, new MenuScreen(context))));
                }
                // Returning false leaves the key event unhandled, so other stage listeners still
                // receive it.
                return false;
            }

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                return false;
            }
        });

        Table tbl = new Table(context.skin);
        tbl.setFillParent(true);
        creditsText = new HtmlLabel(this);
        creditsText.setFont(context.skin.getFont("default-font"));
        creditsText.setText(context.bundle.get("credits"));
        textCell = tbl.add(creditsText).width(stage.getWidth()).expand().pad(textPadding);

        int games = ((LootGame) context.game).stats.gamesPlayed;
        // Statistics appear only after at least one game and on stages at least 600 wide; the
        // games check also keeps the per-game average below from dividing by zero.
        if (games > 0 && stage.getWidth() >= 600) {
            tbl.row();
            tbl.add("\n- " + context.bundle.get("play_count") + games + " -").center().row();
            tbl.add("- " + context.bundle.get("ai_victories") + ((LootGame) context.game).stats.aiVictories + " -").center().row();
            float tmp = ((LootGame) context.game).stats.totalTime;
            // Splits seconds into parts by truncation: 3725.4 gives 1 hour and leaves 125.4, then
            // 2 minutes and 5 seconds, each passed to padLeft with width 2.
            int hours = (int) (tmp / 3600f);
            tmp -= hours * 60 * 60;
            int minutes = (int) (tmp / 60f);
            tbl.add("- " + context.bundle.get("play_time") + StringUtils.padLeft(hours, 2) + ":" + StringUtils.padLeft(minutes, 2) + ":" + StringUtils.padLeft((int) (tmp - (minutes * 60)), 2) + " -").center().row();
            // The same split, applied to the mean time per game played.
            tmp = ((LootGame) context.game).stats.totalTime / games;
            hours = (int) (tmp / 3600f);
            tmp -= hours * 60 * 60;
            minutes = (int) (tmp / 60f);
            tbl.add("- " + context.bundle.get("game_time") + StringUtils.padLeft(hours, 2) + ":" + StringUtils.padLeft(minutes, 2) + ":" + StringUtils.padLeft((int) (tmp - (minutes * 60)), 2) + " -").center().row();
        }


        tbl.setWidth(stage.getWidth());
        tbl.pack();
        ScrollPane pane = new ScrollPane(tbl);
        pane.setFadeScrollBars(true);

        // Touch Layer
        Table layer = new Table(context.skin);
        ImageCheckBox button = new ImageCheckBox(atlas, "icon-back");
        button.useSuperHit = true;
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                context.audio.playClick();
                stage.addAction(sequence(fadeOut(.5f), new SetScreenAction(context.game, new MenuScreen(context))));
            }
        });

        layer.add(button).size(button.getPrefWidth() * 2).expand().bottom().left();

        Stack stack = new Stack();
        stack.setFillParent(true);
        // On WebGL an opaque black image goes in first, so it is drawn beneath the scroll pane and
        // the button layer.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            Image blackImage = new Image(context.skin.getDrawable("black"));
            blackImage.setFillParent(true);
            stack.add(blackImage);
        }


        stack.add(pane);
        stack.add(layer);
        stage.addActor(stack);

        // The table starts fully transparent and fades in over half a second, matching the
        // fade-out used when leaving.
        tbl.getColor().a = 0f;
        tbl.addAction(fadeIn(.5f));
    }


    /**
     * Disposes the screen.
     */
    @Override
    public void dispose() {
        super.dispose();
        creditsText.dispose();
    }

    @Override
    public void load(String href) {
        // Links clicked in the credits text are handed to the platform through libGDX's network
        // module.
        Gdx.net.openURI(href);
    }

    @Override
    public Drawable getDrawable(String drawableName) {
        return this.context.skin.getDrawable(drawableName);
    }

    /**
     * Returns the properly styled named font. The name depends on the implementation.
     */
    @Override
    public BitmapFont getFont(String fontName) {
        return this.context.skin.getFont(fontName);
    }

    @Override
    public void show() {
        super.show();
        // Catching the back key stops Android from handling it itself, so it reaches the stage
        // listener set up in the constructor.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        super.hide();
        Gdx.input.setCatchBackKey(false);
        // Clearing the processor and the back-key catch means the hidden stage no longer receives
        // input.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        textCell.width(stage.getWidth());
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
        // The screen is cleared to opaque black each frame, after the base render and before the
        // stage acts and draws.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(deltaTime);
        stage.draw();
    }
}
