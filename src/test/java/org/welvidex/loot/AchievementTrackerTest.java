/*
 * Plays single moves on the board from TurnControllerTest.game with an AchievementTracker
 * listening, then checks which of the shared Achievements fields are unlocked or advanced. The
 * setups are a robot holding gold, a robot move onto the cart's square, treasure terrain, and exit
 * terrain with and without the tutorial flag. Before each test reset builds a fresh manager over
 * those fields with cleared preferences, and game attaches a tracker to each controller it makes.
 */
package org.welvidex.loot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;
import org.welvidex.gsm.achievement.Achievement;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.gsm.achievement.AchievementState;
import org.welvidex.loot.ai.ActionSelector;
import org.welvidex.loot.ai.MoveAction;
import org.welvidex.loot.ai.TurnController;
import org.welvidex.loot.ai.TurnControllerTest;
import org.welvidex.loot.board.Pawn;
import org.welvidex.loot.board.Player;
import org.welvidex.loot.board.Terrain;

/** Seat 0 the person, seat 1 a robot, on TurnControllerTest's board. */
public class AchievementTrackerTest {

    /**
     * Static so game can hand it to each AchievementTracker; reset replaces it before every test.
     */
    static AchievementManager manager;

    @BeforeClass
    public static void app() {
        GdxTest.headless();
    }

    @Before
    public void reset() {
        Gdx.app.getPreferences("org.welvidex.loot.test.tracker").clear();
        manager = new AchievementManager("org.welvidex.loot.test.tracker", Achievements.rookie, Achievements.firstFight, Achievements.robot1,
                Achievements.blitz, Achievements.greedy, Achievements.backfire, Achievements.treasure, Achievements.bronzeThief,
                Achievements.silverThief, Achievements.jackpot, Achievements.bronzeLooter);
        for (final Achievement a : manager.getAchievements()) {
            // The Achievements fields are shared objects that keep the states of the previous
            // test. Each is set back to REVEALED, and progress back to 0 only where hasProgress is
            // true.
            manager.setState(a, AchievementState.REVEALED);
            if (a.hasProgress()) manager.setProgress(a, 0);
        }
    }

    static TurnController game(final Terrain type, final boolean tutorial) {
        final TurnController controller = TurnControllerTest.game(type);
        // The selector array is indexed by seat: null for seat 0, the person, and an
        // ActionSelector over the board for seat 1.
        controller.addListener(new AchievementTracker(manager, controller, new ActionSelector[] { null, new ActionSelector(controller.board, 1) }, tutorial));
        return controller;
    }

    static boolean unlocked(final Achievement a) {
        return a.getState() == AchievementState.UNLOCKED;
    }

    @Test
    public void takingTheLeadingRobotsCart() {
        final TurnController c = game(Terrain.EMPTY, false);
        final Player robot = c.board.players[1];
        robot.gold = 12;
        c.board.players[0].rank = 1;
        robot.pawns.get(0).x = 2;
        robot.pawns.get(0).y = 1;
        TurnControllerTest.move(c, 1);
        assertTrue(unlocked(Achievements.firstFight));
        assertTrue(unlocked(Achievements.bronzeThief));
        assertTrue(unlocked(Achievements.greedy));
        assertFalse(unlocked(Achievements.silverThief));
        assertFalse(unlocked(Achievements.backfire));
    }

    @Test
    public void backfireWhenTheCartSentHomeTakesTheRobotsPawn() {
        final TurnController c = game(Terrain.EMPTY, false);
        c.beginNextTurn();
        final Pawn cart = c.board.players[0].pawns.get(0);
        cart.x = 2;
        cart.y = 2;
        final Pawn waiting = c.board.players[1].pawns.get(2);
        waiting.x = 0;
        waiting.y = 0;
        // Robot pawn 1 moves onto 2,2, where the person's cart stands, and the robot pawn waiting
        // at 0,0 dies; this unlocks backfire but not bronzeThief.
        new MoveAction(c.board.players[1].pawns.get(1), 2, 2).apply(c);
        assertTrue(waiting.dead);
        assertTrue(unlocked(Achievements.backfire));
        assertFalse(unlocked(Achievements.bronzeThief));
    }

    @Test
    public void jackpotAndTreasureProgress() {
        final TurnController c = game(Terrain.TREASURE, false);
        TurnControllerTest.move(c, 1);
        assertTrue(unlocked(Achievements.jackpot));
        // One move on treasure terrain unlocks jackpot and takes treasure's progress from 0 to 5.
        assertEquals(5, Achievements.treasure.getProgress());
    }

    @Test
    public void aWinAgainstTheRobotAndTheTutorialsEnd() {
        TurnController c = game(Terrain.EXIT, false);
        c.board.players[0].hasExitKey = true;
        c.board.players[0].gold = 12;
        // With the exit key and 12 gold the person's move wins; outside the tutorial this unlocks
        // robot1 and blitz but not rookie.
        TurnControllerTest.move(c, 0);
        assertTrue(unlocked(Achievements.robot1));
        assertTrue(unlocked(Achievements.blitz));
        assertEquals(1, Achievements.bronzeLooter.getProgress());
        assertFalse(unlocked(Achievements.rookie));

        // reset is called directly to clear the achievements before the second game, this time
        // with the tutorial flag set.
        reset();
        c = game(Terrain.EXIT, true);
        c.board.players[0].hasExitKey = true;
        c.board.players[0].gold = 12;
        TurnControllerTest.move(c, 0);
        assertTrue(unlocked(Achievements.rookie));
        assertFalse(unlocked(Achievements.robot1));
    }
}
