/*
 * Application entry for the game. create builds the achievement, settings, stats and save stores,
 * registers custom loaders, queues assets and then picks a start screen from the GPU's maximum
 * texture size. On a capable device, a TaskLoadingScreen runs its tasks in the order added: asset
 * loading, skin building, execute (which loads every level map and builds the LootContext with its
 * font manager), and a font rescale. When loading finishes, onFinished settles the privacy choice
 * and opens the menu. resize and render keep generated fonts matched to the current screen's
 * viewport scale.
 */
package org.welvidex.loot;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.AtlasTmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.I18NBundle;

import java.nio.IntBuffer;

import org.welvidex.gsm.EventSink;
import org.welvidex.gsm.GameListener;
import org.welvidex.gsm.Settings;
import org.welvidex.gsm.SoundManager;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.gsm.playback.PlaybackListener;
import org.welvidex.gsm.font.AtlasSkinLoader;
import org.welvidex.gsm.font.DpiBitmapFont;
import org.welvidex.gsm.font.DpiFontManager;
import org.welvidex.gsm.font.FontSpec;
import org.welvidex.gsm.font.GeneratorFactory;
import org.welvidex.gsm.loading.AbstractScreen;
import org.welvidex.gsm.loading.LoadingScreen;
import org.welvidex.gsm.loading.ScaledViewport;
import org.welvidex.gsm.loading.ScreenContext;
import org.welvidex.gsm.loading.TaskLoadingScreen;
import org.welvidex.loot.board.BoardSettings;
import org.welvidex.loot.board.SettingsList;

public final class LootGame extends Game implements TaskLoadingScreen.FinishListener, TaskLoadingScreen.CallbackTask.Callback
{
    private final GeneratorFactory generatorFactory;
    private final String liteValue;
    AchievementManager achievementManager;
    Settings settings;
    GameStats stats;
    GameSave gameSave;
    private LootContext lootContext;
    private AssetManager assets;
    /**
     * Holds the opposite of the last state reported through the toggle listener and starts false.
     * onFinished shows PrivacyScreen only while it is false.
     */
    private boolean started = false;
    private SoundManager soundManager;
    final BillingService sceneHost;
    PlaybackListener gameServices;
    private EventSink eventSink;
    private final GameListener gameListener;

    public LootGame(final GeneratorFactory generatorFactory,
                    final BillingService sceneHost,
                    final PlaybackListener gameServices,
                    final String liteValue,
                    final EventSink eventSink,
                    final GameListener gameListener)
    {
        this.sceneHost = sceneHost;
        this.generatorFactory = generatorFactory;
        this.liteValue = liteValue;
        this.gameServices = gameServices;
        this.eventSink = eventSink;
        this.gameListener = gameListener;
    }

    @Override
    public final void create()
    {
        // The listener is registered before anything else is built in create.
        gameListener.setToggleListener(new GameListener.ToggleListener() {
            @Override public final void onToggled(boolean on)
            {
                started = !on;
            }
        });
        achievementManager = new AchievementManager("org.welvidex.loot",
                Achievements.rookie, Achievements.firstFight,
                Achievements.robot1, Achievements.robot2, Achievements.robot3,
                Achievements.blitz, Achievements.greedy, Achievements.backfire,
                Achievements.treasure,
                Achievements.bronzeThief, Achievements.silverThief, Achievements.goldThief,
                Achievements.lightsOff, Achievements.jackpot, Achievements.commander,
                Achievements.bronzeLooter, Achievements.silverLooter, Achievements.goldLooter, Achievements.diamondLooter, Achievements.masterLooter);
        gameServices.setAchievementManager(achievementManager);
        settings = new Settings("org.welvidex.loot", (byte) 0);
        stats = new GameStats("org.welvidex.loot");
        gameSave = new GameSave("org.welvidex.loot", liteValue);
        final InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        assets = new AssetManager(resolver);
        // Maps .tmx files to TiledMap and .lvl files to SettingsList. The Skin loader is set
        // without a suffix, so it handles every Skin.
        assets.setLoader(TiledMap.class, ".tmx", new AtlasTmxMapLoader());
        assets.setLoader(SettingsList.class, ".lvl", new LevelLoader());
        assets.setLoader(Skin.class, new AtlasSkinLoader(resolver));
        // Only queued here. The loading tasks or execute later drive the AssetManager to load
        // them.
        assets.load("levels.lvl", SettingsList.class);
        assets.load("loot.atlas", TextureAtlas.class);
        assets.load("sound-click.ogg", Sound.class);
        assets.load("sound-coin.ogg", Sound.class);
        assets.load("sound-door.ogg", Sound.class);
        assets.load("sound-adventurer.ogg", Sound.class);
        assets.load("sound-attack-1.ogg", Sound.class);
        assets.load("sound-attack-2.ogg", Sound.class);
        assets.load("sound-diamond.ogg", Sound.class);
        assets.load("sound-eat-1.ogg", Sound.class);
        assets.load("sound-eat-2.ogg", Sound.class);
        assets.load("sound-key.ogg", Sound.class);
        assets.load("sound-death.ogg", Sound.class);
        assets.load("sound-exit.ogg", Sound.class);
        assets.load("music-level.ogg", Music.class);
        assets.load("music-menu.ogg", Music.class);
        // MipMapLinearNearest minification samples mip levels, which exist only because genMipMaps
        // is set.
        final TextureLoader.TextureParameter prms = new TextureLoader.TextureParameter();
        prms.genMipMaps = true;
        prms.magFilter = Texture.TextureFilter.Linear;
        prms.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        assets.load("knight.png", Texture.class, prms);
        final I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal("strings"));
        soundManager = new SoundManager(assets);
        // The sound manager starts with the stored audio settings.
        soundManager.onMusicEnabledChanged(settings.isMusicEnabled());
        soundManager.onMusicVolumeChanged(settings.getMusicVolume());
        soundManager.onSoundEnabledChanged(settings.isSoundEnabled());
        soundManager.onSoundVolumeChanged(settings.getSoundVolume());
        final ScreenContext context = new ScreenContext("org.welvidex.loot", this, assets, soundManager, bundle, null, eventSink, null, 752, 480, 1280, 720);
        final ScaledViewport viewport = new ScaledViewport(context.minWidth, context.minHeight, context.maxWidth, context.maxHeight);
        // Devices with a too small maximum texture size only get the fallback screen
        final IntBuffer i = BufferUtils.newIntBuffer(16);
        // The limit is written into the first slot of the buffer.
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, i);
        if (i.get(0) < 2048) {
            // This path returns before purchase is called. execute never runs, so lootContext
            // stays null, which dispose checks for.
            setScreen(new LoadingScreen(viewport));
            return;
        } else {
            final TaskLoadingScreen loadingScreen = new TaskLoadingScreen(viewport, this);
            loadingScreen.disableLogging();
            loadingScreen.setColors(Color.BLACK, Color.WHITE);
            loadingScreen.setFadeColor(new Color(0, 0, 0, 0));
            loadingScreen.addTask(new TaskLoadingScreen.AssetLoadingTask(assets));
            final TaskLoadingScreen.SkinLoadingTask skinTask = new TaskLoadingScreen.SkinLoadingTask(assets, LootAssets.skinRef, LootAssets.atlasRef);
            skinTask.getResources().put("default-font", new DpiBitmapFont());
            loadingScreen.addTask(skinTask);
            // The callback task must come before the font task, because that task reads
            // lootContext, which execute creates.
            loadingScreen.addTask(new TaskLoadingScreen.CallbackTask(context, this));
            loadingScreen.addTask(new TaskLoadingScreen.NamedTask("Font gen") {
                @Override
                public final float update()
                {
                    // Halves the skin's small title font, then rebuilds generated fonts for the
                    // ratio of world width to screen width. Example: a world width of 1280 shown
                    // on 2560 screen pixels gives 0.5.
                    LootAssets.skinRef.load(assets).get("small-title-font", BitmapFont.class).getData().setScale(0.5f);
                    lootContext.fontGenerator.rebuildForScale(loadingScreen.getStage().getViewport().getWorldWidth() / loadingScreen.getStage().getViewport()
                                                                                                                                     .getScreenWidth());
                    return 1.0f;
                }
            });
            setScreen(loadingScreen);
        }
        // Reached only on the TaskLoadingScreen path.
        sceneHost.purchase(this);
    }

    @Override
    public final void execute(final ScreenContext context)
    {
        // Queues every map named in the level list, then blocks until all queued assets are
        // loaded, so the maps are ready before any screen needs them.
        for (final BoardSettings entry : assets.get("levels.lvl", SettingsList.class).items) {
            assets.load(entry.file, TiledMap.class);
        }
        assets.finishLoading();
        soundManager.setClickSound("sound-click.ogg");
        final StringBuilder sb = new StringBuilder();
        // Glyph codes 32 through 127, followed by accented Latin letters, Spanish punctuation and
        // currency signs.
        for (int c = 32; c <= 127; c++) {
            sb.append(Character.toChars(c));
        }
        sb.append("éàèçóêôùîï");
        sb.append("áéíóúüñ¿¡");
        sb.append("$£€₩₭₦");
        final String guiLetters = sb.toString();
        final FileHandle defFont = Gdx.files.internal("DroidSans.ttf");
        final Skin skin = LootAssets.skinRef.load(assets);
        final DpiFontManager fontGenerator = new DpiFontManager(generatorFactory, skin);
        fontGenerator.setMagFilter(Texture.TextureFilter.Linear);
        fontGenerator.setMinFilter(Texture.TextureFilter.Linear);
        fontGenerator.disableMipMaps();
        fontGenerator.addFont(new FontSpec("default-font", defFont, 17.0f, 0.0f, guiLetters, 1.0f, 1.0f, 1.0f));
        fontGenerator.resetSizeHint();
        fontGenerator.disableDebug();
        // Copies each ScreenContext field and adds the skin, the font manager and gameListener.
        // resize, render and onFinished read lootContext after this point.
        lootContext = new LootContext(context.name, context.game, context.assets, context.audio, context.bundle, skin,
                context.analytics, context.device, context.minWidth, context.minHeight, context.maxWidth, context.maxHeight, fontGenerator, gameListener);
    }

    @Override
    public final void resize(final int width, final int height)
    {
        super.resize(width, height);
        // Only AbstractScreen exposes a stage. lootContext must already exist while such a screen
        // is current, or this throws NullPointerException.
        if (screen instanceof AbstractScreen) {
            lootContext.fontGenerator.rebuildForScale(((AbstractScreen)screen).getStage().getViewport().getWorldWidth() / ((AbstractScreen)screen)
                    .getStage().getViewport().getScreenWidth());
        }
    }

    @Override
    public final void render()
    {
        if (screen instanceof AbstractScreen) {
            // Runs before super.render so that actors draw this frame with fonts for the current
            // scale.
            lootContext.fontGenerator.updateActorFonts(((AbstractScreen)screen).getStage().getRoot());
        }
        super.render();
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        assets.dispose();
        // lootContext is null when execute never ran, such as on the fallback screen.
        if (lootContext != null) {
            lootContext.dispose();
        }
    }

    @Override
    public final void onFinished()
    {
        // Without a stored privacy choice, either take the defaults or ask the user
        while (!stats.privacyProcessed) {
            // When started is false, the user is asked on PrivacyScreen and the method returns.
            // Otherwise targeted ads default to on and are saved, which ends the loop after one
            // pass.
            if (!started) {
                setScreen(new PrivacyScreen(lootContext));
                return;
            }
            stats.targetedAds = true;
            stats.privacyProcessed = true;
            stats.save();
        }
        eventSink.onFlag(true);
        // The targetedAds choice goes to onSoundToggled, and the lite flag goes to onMusicToggled.
        gameListener.onSoundToggled(stats.targetedAds);
        gameListener.onMusicToggled(gameSave.isLite());
        // In lite mode, the context's ads are reset before the menu opens.
        if (gameSave.isLite()) {
            lootContext.ads.onReset();
        }
        setScreen(new MenuScreen(lootContext));
    }
}
