/*
 * Builds the main menu on the screen's stage and routes the player from it to a level, the credits
 * screen or the privacy screen, each after a half-second fade of the whole menu. A Stack layers a
 * logo table under a menu table. The menu table holds the title, a pulsing tip, and a bottom row
 * with help, achievements and settings. The settings button opens a dialog, and the shared
 * dialogOpen flag stops the stage-wide click listener from starting a game while that dialog is
 * up. The screen registers itself with gameServices for sign-in callbacks in the constructor, and
 * dispose unregisters it.
 */
package org.welvidex.loot;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.gsm.loading.AbstractScreen;
import org.welvidex.gsm.util.Screenshot;
import org.welvidex.gsm.util.SetScreenAction;
import org.welvidex.loot.board.SettingsList;

public final class MenuScreen extends AbstractScreen<LootContext> implements org.welvidex.gsm.playback.Playable.Callback
{
    /** Checkbox with sign-in icon */
    private ImageCheckBox gplusButton;
    /** cell for google play link button */
    private Cell googlePlayCell;
    /** cell for the logo image */
    private Cell logoCell;
    /**
     * Set to true when the settings dialog opens. The OK result and the gplus entry set it back to
     * false. While it is true, the stage-wide click listener returns at once.
     */
    private boolean dialogOpen;

    MenuScreen(final LootContext context)
    {
        super(context, "org.welvidex.loot.MenuScreen");
        dialogOpen = false;

        context.audio.setMusic("music-menu.ogg");

        final TextureAtlas atlas = context.skin.getAtlas();

        // Root stack holding the logo table and the menu table
        final Stack root = new Stack();
        // Both tables fill the Stack and overlap. The logo table is added first, so it is drawn
        // underneath the menu table.
        root.setFillParent(true);
        stage.addActor(root);

        final Table logoTable = new Table();
        logoTable.setFillParent(true);
        root.add(logoTable);

        // Add logo
        final Image logoImage = new Image(context.assets.get("knight.png", Texture.class));
        logoImage.setScaling(Scaling.fillX);
        logoCell = logoTable.add(logoImage);
        // The logo cell's width and height are left to resize, which sets them from the stage
        // size.
        logoCell.expand().center().bottom().row();
        // Only non-Android builds get the store link image, so googlePlayCell stays null on
        // Android, and resize checks for that. Only Android builds create gplusButton, which
        // onSignInChanged depends on.
        if (Gdx.app.getType() != ApplicationType.Android)
        {
            Image googlePlayButton = new Image(context.skin.getDrawable("google-play"));
            googlePlayButton.setScaling(Scaling.fit);
            googlePlayButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    context.audio.playClick();
                    // Cancels touch focus that other listeners hold for this touch before the
                    // external link opens.
                    stage.cancelTouchFocus();
                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=org.welvidex.loot");
                }

            });
            googlePlayCell = logoTable.add(googlePlayButton);
            googlePlayCell.expand().center().top();
        }
        else
        {
            // Add gplus connect button
            gplusButton = new ImageCheckBox(atlas, context.bundle.get("gplusIcon"));
            // The button starts hidden with no fade. The onSignInChanged call just after it shows
            // and fades it in if gameServices is neither signed in nor signing in.
            gplusButton.setVisible(false);
            logoTable.add(gplusButton).expand().center().top();
            onSignInChanged();

            gplusButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    context.audio.playClick();
                    final org.welvidex.gsm.playback.PlaybackListener gplusHook = ((LootGame) context.game).gameServices;
                    // Toggles sign-in state. The button's visibility changes later, when
                    // gameServices calls back onSignInChanged.
                    if (gplusHook.isSignedIn())
                    {
                        gplusHook.signOut();
                    }
                    else
                    {
                        gplusHook.signIn();
                    }
                }

            });
        }

        final Table menuTable = new Table(context.skin);
        menuTable.setFillParent(true);

        final ImageCheckBox settingButton = new ImageCheckBox(atlas, "icon-settings");
        final ImageCheckBox helpButton = new ImageCheckBox(atlas, "icon-help");
        settingButton.useSuperHit = true;
        helpButton.useSuperHit = true;
        // The help and settings cells are square and twice the settings icon's preferred width.
        // For example, a 32 px icon gives 64 px cells.
        final float buttonSize = 2 * settingButton.getPrefWidth();

        final Label title = new Label(context.bundle.get("title"), context.skin, "title");
        title.setTouchable(Touchable.disabled);
        menuTable.add(title).center().expandX().spaceTop(50f).row();

        final Label tip = new Label(context.bundle.get((Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS) ? "touchToPlay"
                : "clickToPlay"), context.skin);
        tip.setTouchable(Touchable.disabled);
        // The tip starts fully transparent. After a 2 s delay it loops forever: fade in over 0.75
        // s, fade out over 0.75 s, then a 0.25 s pause, so each cycle lasts 1.75 s.
        tip.getColor().a = 0;
        menuTable.add(tip).center().expand().row();
        tip.addAction(Actions.delay(2f, Actions.forever(Actions.sequence(Actions.fadeIn(0.75f, Interpolation.pow3Out), Actions.fadeOut(0.75f, Interpolation.pow3In), Actions.delay(0.25f)))));

        final Table bottom = new Table(context.skin);
        bottom.add(helpButton).size(buttonSize).left().bottom();
        bottom.add(new AchievementList(((LootGame) context.game).achievementManager, context.bundle, context.skin)).fill().expand();
        bottom.add(settingButton).right().bottom().size(buttonSize);
        menuTable.add(bottom).fill().expandX();

        root.add(menuTable);
        // The whole menu starts invisible and fades in over 0.5 s. The same root alpha is later
        // faded out before each screen change.
        root.getColor().a = 0;
        root.addAction(Actions.fadeIn(0.5f));

        helpButton.addListener(new ClickListener()
        {

            @Override
            public void clicked(final InputEvent event, final float x, final float y)
            {
                context.audio.playClick();
                stage.cancelTouchFocus();
                // SetScreenAction is the second step of the sequence, so the screen switches only
                // after the 0.5 s fade-out ends.
                final SequenceAction seq = Actions.sequence(Actions.fadeOut(0.5f), new SetScreenAction(context.game, new CreditsScreen(context)));
                root.addAction(seq);
            }

        });

        settingButton.addListener(new ClickListener()
        {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                context.audio.playClick();
                stage.cancelTouchFocus();
                dialogOpen = true;
                final Dialog dialog = new Dialog("", context.skin, "tooltip")
                {
                    // Runs when the OK button added below is pressed. That closes the dialog, so
                    // the flag is cleared here.
                    @Override
                    public void result(Object object)
                    {
                        context.audio.playClick();
                        dialogOpen = false;
                    }
                };
                final Table table = SettingsPanel.create(((LootGame) context.game).settings, context.skin, context.audio);
                dialog.getContentTable().add(table).expand().colspan(2).row();

                final ImageCheckBox gplus = new ImageCheckBox(context.skin.getAtlas(), "g+");
                // The sign-in or sign-out text is picked once, when the dialog opens, and is not
                // refreshed while the dialog stays open.
                final Label gplusLabel = new Label(context.bundle.get(((LootGame) context.game).gameServices.isSignedIn() ? "gplus.signout" : "gplus.signin"), context.skin);
                dialog.getContentTable().add(gplus).pad(5f).center().left();
                dialog.getContentTable().add(gplusLabel).expand().center().left().row();
                // Shared by the icon and its label, so a click on either toggles sign-in, clears
                // the flag and closes the dialog.
                final ClickListener clk = new ClickListener()
                {

                    @Override
                    public void clicked(final InputEvent event1, final float x1, final float y1)
                    {
                        context.audio.playClick();
                        final org.welvidex.gsm.playback.PlaybackListener gplusHook = ((LootGame) context.game).gameServices;
                        if (gplusHook.isSignedIn())
                        {
                            gplusHook.signOut();
                        }
                        else
                        {
                            gplusHook.signIn();
                        }
                        dialogOpen = false;
                        dialog.hide();
                    }

                };
                gplus.addListener(clk);
                gplusLabel.addListener(clk);

                final ImageCheckBox privacy = new ImageCheckBox(context.skin.getAtlas(), "icon-lock");
                final Label privacyLabel = new Label(context.bundle.get("privacy.settings"), context.skin);
                dialog.getContentTable().add(privacy).pad(5f).center().left();
                dialog.getContentTable().add(privacyLabel).expand().center().left().row();
                final ClickListener privacyClk = new ClickListener()
                {

                    @Override
                    public void clicked(final InputEvent event1, final float x1, final float y1)
                    {
                        context.audio.playClick();
                        dialog.hide();
                        // The dialog is hidden first, then the menu fades out and switches to
                        // PrivacyScreen.
                        final SequenceAction seq = Actions.sequence(Actions.fadeOut(0.5f), new SetScreenAction(context.game, new PrivacyScreen(context)));
                        root.addAction(seq);
                    }

                };
                privacy.addListener(privacyClk);
                privacyLabel.addListener(privacyClk);

                dialog.button(context.bundle.get("ok"));

                dialog.show(stage);
            }

        });

        // Starts the game on a click anywhere the event reaches the stage. It ignores the click
        // while the dialog is open, and ignores any target other than null, the logo image or the
        // title.
        stage.addListener(new ClickListener()
        {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (dialogOpen)
                    return;
                final Actor source = event.getTarget();
                if (source != null && source != logoImage && source != title)
                    return;
                context.audio.playClick();
                final SettingsList levels = context.assets.get("levels.lvl", SettingsList.class);
                // The level is always the first item of the loaded levels.lvl list.
                final LevelScreen screen = new LevelScreen(context, levels.items.get(0), 2);
                final Preferences prefs = Gdx.app.getPreferences("org.welvidex.loot");
                // The key counts as true when it is absent, so the special start below runs until
                // something stores false.
                if (prefs.getBoolean("firstGame", true))
                {
                    final SequenceAction seq = Actions.sequence(Actions.fadeOut(0.5f), new SetScreenAction(context.game, screen)
                    {
                        @Override
                        public boolean act(float delta)
                        {
                            // Replaces the plain screen switch so that beginTurn(true) runs right
                            // after the level screen becomes current. Returning true ends the
                            // action in the same frame.
                            this.game.setScreen(this.screen);
                            ((LevelScreen) this.screen).beginTurn(true);
                            return true;
                        }
                    });
                    root.addAction(seq);
                }
                else
                {
                    final SequenceAction seq = Actions.sequence(Actions.fadeOut(0.5f), new SetScreenAction(context.game, screen));
                    root.addAction(seq);
                }
            }

        });

        // Add callback for platform SDK
        ((LootGame) context.game).gameServices.addListener(this);
    }

    @Override
    public void show()
    {
        super.show();
        if (Gdx.app.getType() == ApplicationType.Desktop)
        {
            // On desktop the stage receives input first. A second processor saves a screenshot
            // when the space key is released.
            Gdx.input.setInputProcessor(new InputMultiplexer(stage, new InputAdapter()
            {
                @Override
                public boolean keyUp(int keycode)
                {
                    // Take a screenshot
                    if (keycode == Input.Keys.SPACE)
                    {
                        Screenshot.saveScreenshot("Loot_", true);
                    }
                    // Returns false so the key release is not marked as handled.
                    return false;
                }

            }));
        }
        else
            Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide()
    {
        super.hide();
        // Clears input so the menu stops receiving events once another screen is shown.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose()
    {
        // The listener added in the constructor is removed here so gameServices no longer calls
        // back into a disposed screen.
        super.dispose();
        ((LootGame) context.game).gameServices.removeListener(this);
    }

    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);
        // The logo is a square no wider than the stage and no taller than two thirds of its
        // height. For example, 1280x720 gives min(1280, 480) = 480.
        final float logoSize = Math.min(stage.getWidth(), stage.getHeight() / 1.5f);
        logoCell.width(logoSize).height(logoSize);
        if (googlePlayCell != null)
        {
            final float googlePlayWidth = 0.4f * logoSize;
            // The store image is 0.4 of the logo width, with height at 207/600 of that width. For
            // a 480 logo that is 192 wide and about 66.2 high.
            googlePlayCell.width(googlePlayWidth).height(googlePlayWidth * 207f / 600f);
        }
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);

        // Clears to opaque black before the stage acts and draws for this frame.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void onSignInChanged()
    {
        final org.welvidex.gsm.playback.PlaybackListener gplusHook = ((LootGame) context.game).gameServices;
        // Hides the Android sign-in button while sign-in is done or in progress, and shows it
        // otherwise. Each branch starts an animation only when the visibility is about to change.
        if (gplusHook.isSignedIn() || gplusHook.isSigningIn())
        {
            if (gplusButton.isVisible())
            {
                // Alpha is zeroed before the fade-out, and the hide action then removes the
                // button.
                gplusButton.getColor().a = 0f;
                gplusButton.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.hide()));
            }
        }
        else
        {
            if (!gplusButton.isVisible())
            {
                gplusButton.getColor().a = 0f;
                gplusButton.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.5f)));
            }
        }
    }

}
