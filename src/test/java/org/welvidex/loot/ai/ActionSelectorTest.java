/*
 * Checks FloodFill step counts and ActionSelector's move choice on the 5 by 5 board from
 * TurnControllerTest.game. choice places a terrain on each of the three cells that seat 1 can
 * reach and returns what seat 1's selector picks. A treasure is taken wherever it lies, and with
 * traps on two of the cells the third is chosen.
 */
package org.welvidex.loot.ai;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.Terrain;

public class ActionSelectorTest {

    @BeforeClass
    public static void app() {
        GdxTest.headless();
    }

    @Test
    public void floodFillDistances() {
        final Board board = TurnControllerTest.game(Terrain.EMPTY).board;
        final FloodFill fill = new FloodFill(board);
        final byte[] d = new byte[26];
        fill.fill(d, 1, 0, 0);
        assertEquals(0, d[1]);
        assertEquals(3, d[1 + 2 + 5]);
        assertEquals(8, d[25]);
        // A known extra move costs no step, a known trap stops the way
        board.getTile(1, 0).type = Terrain.EXTRA_MOVE;
        board.getTile(1, 0).occupied = true;
        fill.fill(d, 0, 0, 0);
        assertEquals(1, d[2]);
        board.getTile(1, 0).type = Terrain.TRAP;
        board.getTile(0, 1).type = Terrain.TRAP;
        board.getTile(0, 1).occupied = true;
        fill.fill(d, 0, 0, 0);
        assertEquals(1, d[1]);
        assertEquals(125, d[6]);
    }

    /** Seat 1 to move: its adventurers at (3,4) and (4,3) may go to (2,4), (3,3) or (4,2). */
    static Action choice(final Terrain a, final Terrain b, final Terrain c) {
        final TurnController controller = TurnControllerTest.game(Terrain.EMPTY);
        // The turn passes to seat 1 first. The terrains are written afterwards, and the selector's
        // pick depends on them.
        controller.beginNextTurn();
        controller.board.getTile(2, 4).type = a;
        controller.board.getTile(3, 3).type = b;
        controller.board.getTile(4, 2).type = c;
        return new ActionSelector(controller.board, 1).selectAction(controller);
    }

    @Test
    public void takesTreasureOverAnEmptyCellAndKeepsOffATrap() {
        MoveAction move = (MoveAction) choice(Terrain.TREASURE, Terrain.EMPTY, Terrain.EMPTY);
        assertEquals(2, move.x);
        assertEquals(4, move.y);
        move = (MoveAction) choice(Terrain.EMPTY, Terrain.EMPTY, Terrain.TREASURE);
        assertEquals(4, move.x);
        assertEquals(2, move.y);
        // With (2,4) and (3,3) both traps, (4,2) is the only cell left without one.
        move = (MoveAction) choice(Terrain.TRAP, Terrain.TRAP, Terrain.EMPTY);
        assertEquals(4, move.x);
        assertEquals(2, move.y);
    }
}
