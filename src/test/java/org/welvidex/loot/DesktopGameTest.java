/*
 * Drives a LootGame on a real window through its desktop screens by simulated touches, then checks
 * what reaches the preferences and the game's objects. startGame clears the game's preference
 * store before the game is built, so the game opens on the privacy screen. The game and the store
 * are static, and each test starts from the screen the one before left, so order matters;
 * c_aWrapped sorts before c_credits. Lookups walk the current screen's stage depth-first, and a
 * click touches the actor's centre, then runs 40 frames.
 */
package org.welvidex.loot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.welvidex.GdxTest;
import org.welvidex.gsm.font.FontDataGeneratorFactory;
import org.welvidex.gsm.loading.AbstractScreen;
import org.welvidex.stubs.AppStore;
import org.welvidex.stubs.DesktopAds;
import org.welvidex.stubs.DesktopAnalytics;
import org.welvidex.stubs.DesktopSignIn;

/** The desktop start's jobs, on a LootGame joined as DesktopLauncher joins it; the tests run in name order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopGameTest {

    /** A store that a test can turn to paid; unpaid it answers as the store stand-in does. */
    static final class TestStore extends AppStore {
        /**
         * False until test d sets it, so the first purchase goes through AppStore's own buy. The
         * field is read again on each call.
         */
        boolean paid;

        @Override
        public void buy(final String product, final PurchaseListener listener) {
            // Once paid, the listener is told true with "paid", and AppStore's buy is not called.
            if (paid) listener.onPurchased(true, "paid"); else super.buy(product, listener);
        }
    }

    /**
     * One store serves the whole class. The game holds it through BillingBridge, so test d can
     * switch it to paid while the purchase dialog is open.
     */
    static final TestStore store = new TestStore();
    static LootGame game;

    @BeforeClass
    public static void startGame() throws Exception {
        GdxTest.window();
        // The preferences are cleared on the GL thread before LootGame exists, so no privacy
        // choice or setting from an earlier run is loaded. GameStats and GameSave later read back
        // this same store name.
        GdxTest.onGl(() -> {
            final Preferences prefs = Gdx.app.getPreferences("org.welvidex.loot");
            prefs.clear();
            prefs.flush();
            return null;
        });
        game = new LootGame(new FontDataGeneratorFactory(), new BillingBridge(store), new DesktopSignIn(), DesktopLauncher.LITE_VALUE,
                new DesktopAnalytics(), new DesktopAds());
        GdxTest.start(game);
        // With no saved privacy choice the first screen is PrivacyScreen. The class setup fails if
        // that screen does not come within 1200 frames.
        waitFor(PrivacyScreen.class);
    }

    static void waitFor(final Class<?> screenType) throws Exception {
        // Polls one frame at a time, for at most 1200 frames. The message names the expected type
        // and the screen actually shown. The 40 frames after it give the new screen time before
        // anything on it is touched.
        for (int i = 0; i < 1200 && !screenType.isInstance(game.getScreen()); i++) GdxTest.frames(1);
        assertTrue("screen " + screenType.getSimpleName() + " but " + game.getScreen(), screenType.isInstance(game.getScreen()));
        GdxTest.frames(40);
    }

    static Stage stage() {
        // Throws ClassCastException if the current screen is not an AbstractScreen. stage() and
        // context() read whichever screen is current at the moment of the call.
        return ((AbstractScreen<?>) game.getScreen()).getStage();
    }

    static LootContext context() {
        return (LootContext) ((AbstractScreen<?>) game.getScreen()).context;
    }

    @SuppressWarnings("unchecked")
    static <T extends Actor> T find(final Group root, final Class<T> type, final Predicate<T> test) {
        for (final Actor actor : root.getChildren()) {
            if (type.isInstance(actor) && test.test((T) actor)) return (T) actor;
            if (actor instanceof Group) {
                final T found = find((Group) actor, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Label label(final String text) {
        // Matches by substring, so the first label whose text contains the given text is taken. An
        // example is a label reading the play_count text followed by 2.
        return find(stage().getRoot(), Label.class, l -> l.getText().toString().contains(text));
    }

    /** A click as the person makes it, at the actor's centre, then time for what it starts. */
    static void click(final Actor actor) throws Exception {
        assertNotNull(actor);
        GdxTest.onGl(() -> {
            final Stage stage = actor.getStage();
            // Stage.touchDown takes screen coordinates, so the actor's local centre is mapped from
            // local to stage to screen. The floats are cut to ints, and pointer 0 and button 0 are
            // used.
            final Vector2 at = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            stage.touchDown((int) at.x, (int) at.y, 0, 0);
            stage.touchUp((int) at.x, (int) at.y, 0, 0);
            return null;
        });
        GdxTest.frames(40);
    }

    @Test
    public void a_privacyChoiceIsSavedAndLeadsToTheMenu() throws Exception {
        final String ok = context().bundle.get("ok");
        click(label(context().bundle.get("privacy.checkbox.not.personalized")));
        click(label(ok));
        waitFor(MenuScreen.class);
        // A fresh GameStats loads from the preference store, so this checks what was written
        // rather than the stats in memory.
        final GameStats saved = new GameStats("org.welvidex.loot");
        assertTrue(saved.privacyProcessed);
        assertFalse(saved.targetedAds);
    }

    @Test
    public void b_settingsAreSavedAndReachTheSoundManager() throws Exception {
        // Clicks the last child of the group that holds the AchievementList. The next line expects
        // a Slider to exist afterwards and takes the first one found as the music slider.
        click(find(stage().getRoot(), AchievementList.class, a -> true).getParent().getChildren().peek());
        final Slider music = find(stage().getRoot(), Slider.class, s -> true);
        // Slider.setValue fires its change event at once, so the volume must already be in
        // context().audio when the next line reads it.
        GdxTest.onGl(() -> music.setValue(0.25f));
        assertEquals(0.25f, context().audio.musicVolume, 0.001f);
        // The ImageCheckBox that shares the slider's parent is the music switch. Clicking it turns
        // music off, which is then checked both in the preferences and in game.settings.
        click(find(stage().getRoot(), ImageCheckBox.class, b -> b.getParent() == music.getParent()));
        final Preferences prefs = Gdx.app.getPreferences("org.welvidex.loot");
        assertEquals(0.25f, prefs.getFloat("music.volume"), 0.001f);
        assertFalse(prefs.getBoolean("music.enabled"));
        assertFalse(game.settings.isMusicEnabled());
    }

    @Test
    public void c_creditsShowTheStatistics() throws Exception {
        // The stats are written straight into the game. A totalTime of 3725 s is 1 h 2 min 5 s,
        // shown as 01:02:05. Spread over 2 games it is 1862.5 s, shown truncated as 00:31:02.
        game.stats.gamesPlayed = 2;
        game.stats.aiVictories = 1;
        game.stats.totalTime = 3725f;
        GdxTest.onGl(() -> {
            // The screen is built after the stats are set, from the current context, so its labels
            // are made from these values.
            game.setScreen(new CreditsScreen(context()));
            return null;
        });
        // No frames run before the lookups, so the labels must exist once setScreen returns. Each
        // text is the bundle string followed directly by the number.
        assertNotNull(label(context().bundle.get("play_count") + 2));
        assertNotNull(label(context().bundle.get("ai_victories") + 1));
        assertNotNull(label(context().bundle.get("play_time") + "01:02:05"));
        assertNotNull(label(context().bundle.get("game_time") + "00:31:02"));
    }

    @Test
    public void c_aWrappedScreenRendersWithTheFrameTime() throws Exception {
        // A one-element array lets the anonymous render record the delta, because a local that it
        // captures must be effectively final.
        final float[] frame = new float[1];
        GdxTest.onGl(() -> {
            final AbstractScreen<LootContext> wrapper = new AbstractScreen<LootContext>(context(), "wrapper") {
                {
                    screen = new ScreenAdapter() {
                        @Override
                        public void render(final float delta) {
                            frame[0] = delta;
                        }
                    };
                }
            };
            wrapper.render(0.5f);
            wrapper.dispose();
            return null;
        });
        assertEquals(0.5f, frame[0], 0f);
    }

    @Test
    public void d_purchaseIsRefusedUnpaidThenMakesTheGameFull() throws Exception {
        GdxTest.onGl(() -> {
            // A new PrivacyScreen is set directly. There is no waitFor, so 40 frames are run by
            // hand before the first click.
            game.setScreen(new PrivacyScreen(context()));
            return null;
        });
        GdxTest.frames(40);
        // Choosing the ad-free option and confirming starts a purchase. With the store unpaid, the
        // PurchaseDialog shows the failure message and the game stays lite.
        click(label(context().bundle.get("privacy.checkbox.ad.free")));
        click(label(context().bundle.get("ok")));
        final Dialog dialog = find(stage().getRoot(), PurchaseDialog.class, d -> true);
        assertNotNull(dialog);
        assertNotNull(label(context().bundle.get("purchaseFailureMsg")));
        assertTrue(game.gameSave.isLite());
        store.paid = true;
        // The retry button is searched only inside the dialog and matched by exact text. With paid
        // now true, the purchase succeeds and the save stops being lite.
        click(find(dialog, TextButton.class, b -> b.getText().toString().equals(context().bundle.get("retry"))));
        assertNotNull(label(context().bundle.get("purchaseSuccess")));
        assertFalse(game.gameSave.isLite());
        // Fresh GameSave objects read the store again. With the launcher's lite value the purchase
        // reads back as full, while one built with "true" still reports lite.
        assertFalse(new GameSave("org.welvidex.loot", DesktopLauncher.LITE_VALUE).isLite());
        assertTrue(new GameSave("org.welvidex.loot", "true").isLite());
    }
}
