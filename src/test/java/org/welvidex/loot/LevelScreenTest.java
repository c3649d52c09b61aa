/*
 * Plays two games of a level on a real window by touches, starting each one from the menu. The
 * preference store is cleared except for privacy.processed, so the game opens on the menu. The
 * rookie achievement is set to REVEALED so that its unlock after the first, tutorial game can be
 * checked. After the test signs in through the settings dialog, a second game must show no
 * tutorial, and the robot seat must move its pawns by itself.
 */
package org.welvidex.loot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;

import org.junit.Test;
import org.welvidex.GdxTest;
import org.welvidex.gsm.achievement.AchievementState;
import org.welvidex.gsm.font.FontDataGeneratorFactory;
import org.welvidex.gsm.loading.AbstractScreen;
import org.welvidex.loot.ai.ActionSelector;
import org.welvidex.loot.ai.MoveAction;
import org.welvidex.stubs.AppStore;
import org.welvidex.stubs.DesktopAds;
import org.welvidex.stubs.DesktopAnalytics;
import org.welvidex.stubs.DesktopSignIn;

/** A level played by clicks from the menu of a LootGame joined as DesktopLauncher joins it: the tutorial game to its end, then a game without it. */
public class LevelScreenTest {

    static LootGame game;

    static Stage stage() {
        return ((AbstractScreen<?>) game.getScreen()).getStage();
    }

    static I18NBundle bundle() {
        return ((AbstractScreen<?>) game.getScreen()).context.bundle;
    }

    /**
     * Matches exact text. An actor of the wanted type that is not a Label is cast to TextButton,
     * so the type must be Label or TextButton. The search does not go inside TextButtons, so a
     * Label lookup never returns a button's inner label.
     */
    static <T extends Actor> T find(final Group root, final Class<T> type, final String text) {
        for (final Actor actor : root.getChildren()) {
            if (type.isInstance(actor) && (actor instanceof Label ? ((Label) actor).getText() : ((TextButton) actor).getText()).toString().equals(text))
                return type.cast(actor);
            if (actor instanceof Group && !(actor instanceof TextButton)) {
                final T found = find((Group) actor, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Touches at (x, y) in the actor's own coordinates, with down and up at the same screen point,
     * pointer 0 and button 0. It works on the stage directly, and its callers run it inside onGl.
     */
    static void touch(final Actor actor, final float x, final float y) {
        final Vector2 at = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
        actor.getStage().touchDown((int) at.x, (int) at.y, 0, 0);
        actor.getStage().touchUp((int) at.x, (int) at.y, 0, 0);
    }

    static void click(final Actor actor) throws Exception {
        assertNotNull(actor);
        GdxTest.onGl(() -> {
            touch(actor, actor.getWidth() / 2, actor.getHeight() / 2);
            return null;
        });
        GdxTest.frames(30);
    }

    static void waitFor(final Class<?> type) throws Exception {
        // Polls one frame at a time, for at most 1200 frames. Unlike click, it runs no extra
        // frames after the screen appears.
        for (int i = 0; i < 1200 && !type.isInstance(game.getScreen()); i++) GdxTest.frames(1);
        assertTrue(type + " but " + game.getScreen(), type.isInstance(game.getScreen()));
    }

    static LevelScreen startFromTheMenu() throws Exception {
        waitFor(MenuScreen.class);
        GdxTest.frames(40);
        // The logo (the title's label does not take touches)
        click(((Group) ((Group) stage().getRoot().getChildren().first()).getChildren().first()).getChildren().first());
        waitFor(LevelScreen.class);
        return (LevelScreen) game.getScreen();
    }

    /** Plays the person's seat by clicks (a pawn, then its cell, as seat 0's ActionSelector picks them) until the end dialog or the moves; gives the tooltips seen. */
    static int play(final LevelScreen screen, final int moves) throws Exception {
        // The person's moves come from a seat-0 ActionSelector, not from the test itself.
        final ActionSelector person = new ActionSelector(screen.board, 0);
        // The board is the stage root's first child. Cells are touched at their centres in
        // 64-pixel steps, so a pawn at (2,1) is touched at (160, 96).
        final Group board = (Group) screen.stage.getRoot().getChildren().first();
        int tooltips = 0;
        for (int i = 0; i < 2000; i++) {
            // Returns the count of tooltips clicked once moveCount reaches moves or the end
            // dialog's replay button exists.
            if (screen.moveCount >= moves || find(screen.stage.getRoot(), TextButton.class, bundle().get("level.replay")) != null) return tooltips;
            // Tooltips are looked for in order by the titles tutorial1 to tutorial3. After three,
            // none is searched, so at most 3 are counted.
            final Label tooltip = tooltips == 3 ? null : find(screen.stage.getRoot(), Label.class, bundle().get("tutorial" + (tooltips + 1) + ".title"));
            final TextButton recruit = find(screen.stage.getRoot(), TextButton.class, bundle().get("level.recruit"));
            if (tooltip != null) {
                tooltips++;
                click(tooltip);
            } else if (recruit != null) {
                click(recruit);
            } else {
                GdxTest.onGl(() -> {
                    // Acts only on seat 0's turn when the first action is a move. Otherwise the
                    // loop just runs 10 frames and looks again.
                    if (screen.controller.currentPlayer == 0 && screen.controller.actions.size > 0 && screen.controller.actions.first() instanceof MoveAction) {
                        final MoveAction move = (MoveAction) person.selectAction(screen.controller);
                        touch(board, move.pawn.x * 64 + 32, move.pawn.y * 64 + 32);
                        touch(board, move.x * 64 + 32, move.y * 64 + 32);
                    }
                    return null;
                });
                GdxTest.frames(10);
            }
        }
        throw new AssertionError("the game did not end");
    }

    @Test
    public void aLevelPlaysFromTheMenuToItsEnd() throws Exception {
        GdxTest.window();
        GdxTest.onGl(() -> {
            final Preferences prefs = Gdx.app.getPreferences("org.welvidex.loot");
            prefs.clear();
            // Setting privacy.processed to true lets the game start at the menu without the
            // privacy screen.
            prefs.putBoolean("privacy.processed", true);
            prefs.flush();
            return null;
        });
        game = new LootGame(new FontDataGeneratorFactory(), new BillingBridge(new AppStore()), new DesktopSignIn(), DesktopLauncher.LITE_VALUE,
                new DesktopAnalytics(), new DesktopAds());
        GdxTest.start(game);
        GdxTest.onGl(() -> {
            // Set to REVEALED beforehand, so the check after the game shows that the tutorial game
            // moved it to UNLOCKED.
            game.achievementManager.setState(Achievements.rookie, AchievementState.REVEALED);
            return null;
        });

        LevelScreen screen = startFromTheMenu();
        // Integer.MAX_VALUE never stops play by move count, so the game runs to the end dialog,
        // and all three tooltips must have shown.
        assertEquals(3, play(screen, Integer.MAX_VALUE));
        assertTrue(screen.moveCount > 0);
        assertEquals(AchievementState.UNLOCKED, Achievements.rookie.getState());
        assertNotNull(find(screen.stage.getRoot(), Label.class, bundle().get("achRookie")));
        // firstGame defaults to true in this read, so false means it was stored as false. A fresh
        // GameStats reads one game played from the store.
        assertFalse(Gdx.app.getPreferences("org.welvidex.loot").getBoolean("firstGame", true));
        assertEquals(1, new GameStats("org.welvidex.loot").gamesPlayed);
        assertTrue(game.stats.totalTime > 0);

        click(find(screen.stage.getRoot(), TextButton.class, bundle().get("level.menu")));
        waitFor(MenuScreen.class);
        GdxTest.frames(40);
        // Signing in from the settings dialog closes it; the menu then takes the click that starts the game
        final Group bottom = (Group) ((Group) ((Group) stage().getRoot().getChildren().first()).getChildren().peek()).getChildren().peek();
        click(bottom.getChildren().peek());
        click(find(stage().getRoot(), Label.class, bundle().get("gplus.signin")));
        assertTrue(game.gameServices.isSignedIn());
        screen = startFromTheMenu();
        GdxTest.frames(60);
        // After 60 frames, the first tooltip must be absent in this game.
        assertNull(find(screen.stage.getRoot(), Label.class, bundle().get("tutorial1.title")));
        // The robot moves by itself after the person's move
        final String robot = screen.board.players[1].pawns.toString();
        for (int i = 0; i < 300 && robot.equals(screen.board.players[1].pawns.toString()); i++) {
            if (screen.controller.currentPlayer == 0) assertEquals(0, play(screen, screen.moveCount + 1));
            else GdxTest.frames(1);
        }
        assertFalse(robot.equals(screen.board.players[1].pawns.toString()));
    }
}
