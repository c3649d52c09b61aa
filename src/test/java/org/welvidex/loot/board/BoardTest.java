/*
 * Tests Board with JUnit 4. One test lays out a 10 by 7 board with generateLayout, counts each
 * Terrain kind and checks that no pawn stands on a non-empty tile. One checks that resetTiles
 * moves the occupied flag after a pawn's position changes. One expects generateLayout to throw on
 * a 3 by 3 board. Each test builds its own Board with both player slots present.
 */
package org.welvidex.loot.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;

public class BoardTest {

    /**
     * Runs once, before any test in the class, so GdxTest.headless() has run before any Board is
     * built.
     */
    @BeforeClass
    public static void app() {
        GdxTest.headless();
    }

    @Test
    public void generateLayoutPlacesEachKindByItsCountAndNoneUnderAPawn() {
        final Board board = new Board(10, 7, new BoardSettings("l", "l.tmx", 2, 1, 3, 2, 12, 4, 3, 15));
        // Marks both players present so the pawn check below has their pawns to find.
        board.setPlayerPresent(0, true);
        board.setPlayerPresent(1, true);
        board.generateLayout();
        // Sized by Terrain.values().length so that every kind's ordinal has a slot, even kinds the
        // layout never places.
        final int[] counts = new int[Terrain.values().length];
        for (int y = 0; y < board.height; y++) {
            for (int x = 0; x < board.width; x++) {
                final Terrain type = board.getTile(x, y).type;
                counts[type.ordinal()]++;
                // A non-null findPawn result means a pawn stands on (x, y), so that tile must have
                // been left EMPTY.
                if (board.findPawn(x, y, null) != null) assertEquals(Terrain.EMPTY, type);
            }
        }
        assertEquals(12, counts[Terrain.COIN.ordinal()]);
        assertEquals(3, counts[Terrain.TREASURE.ordinal()]);
        assertEquals(3, counts[Terrain.EXTRA_MOVE.ordinal()]);
        assertEquals(4, counts[Terrain.TRAP.ordinal()]);
        assertEquals(2, counts[Terrain.EXIT.ordinal()]);
        assertEquals(1, counts[Terrain.RECRUIT.ordinal()]);
        assertEquals(1, counts[Terrain.KEY.ordinal()]);
        // The expected value of 27 comes from the layout counted above together with Board's own
        // valuation.
        assertEquals(27, board.totalValue());
        assertEquals(15, board.getTargetScore());
    }

    @Test
    public void resetTilesMarksTheTilesUnderAPawnOccupiedAndFreesTheOthers() {
        final Board board = new Board(5, 5, new BoardSettings("t", "t", 2, 0, 0, 0, 0, 0, 0, 5));
        board.setPlayerPresent(0, true);
        board.setPlayerPresent(1, true);
        board.resetTiles();
        final Pawn cart = board.players[0].pawns.first();
        // Keeps the start tile so that the second reset can be shown to clear it.
        final int x = cart.x, y = cart.y;
        assertTrue(board.getTile(x, y).occupied);
        cart.x = 2;
        cart.y = 2;
        // Changing cart.x and cart.y does not touch the tiles, so the occupied flags only follow
        // the cart after another resetTiles.
        board.resetTiles();
        assertFalse(board.getTile(x, y).occupied);
        assertTrue(board.getTile(2, 2).occupied);
    }

    @Test(expected = RuntimeException.class)
    public void generateLayoutThrowsWhenTheItemsDoNotFit() {
        // A 3 by 3 board has nine tiles, and with these settings generateLayout is expected to
        // throw a RuntimeException.
        final Board board = new Board(3, 3, new BoardSettings("l", "l.tmx", 2, 0, 0, 0, 3, 0, 0, 1));
        board.setPlayerPresent(0, true);
        board.setPlayerPresent(1, true);
        board.generateLayout();
    }
}
