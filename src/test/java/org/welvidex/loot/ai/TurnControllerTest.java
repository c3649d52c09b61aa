/*
 * Applies single moves to fresh games and checks gold, tiles, pawns, the seat to move, the offered
 * actions and the listener events. game builds each board and clears the shared log, so each log
 * check sees only the events since the latest game call. move places a seat-0 pawn at (2,2) and
 * steps it onto (2,1), so each move() lands on (2,1). Both seats start with 10 gold, as the coin,
 * treasure and cart-capture cases show.
 */
package org.welvidex.loot.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.BoardSettings;
import org.welvidex.loot.board.Pawn;
import org.welvidex.loot.board.Player;
import org.welvidex.loot.board.Terrain;

/** The rules: a 5x5 board, seat 0 (cart 0,0, adventurers 1,0 and 0,1) against seat 1 (cart 4,4, adventurers 3,4 and 4,3). */
public class TurnControllerTest {

    /**
     * One buffer serves all tests and is emptied by each game() call.
     */
    static final StringBuilder log = new StringBuilder();

    @BeforeClass
    public static void app() {
        GdxTest.headless();
    }

    /** A game on an empty board whose (2,1) holds the terrain, seat 0 to move. */
    public static TurnController game(final Terrain type) {
        final Board board = new Board(5, 5, new BoardSettings("t", "t", 2, 0, 0, 0, 0, 0, 0, 5));
        board.setPlayerPresent(0, true);
        board.setPlayerPresent(1, true);
        board.resetTiles();
        board.getTile(2, 1).type = type;
        final TurnController controller = new TurnController(board);
        log.setLength(0);
        controller.addListener(new TurnListener() {
            public void onKeyTaken() { log.append("key "); }
            public void onOptionsChanged() { }
            public void onPawnAdded(final Pawn pawn) { log.append("added "); }
            public void onPawnCaptured(final Pawn captured, final Pawn captor, final int gold) {
                // Written as the captured seat, then the captor seat or "-" for none, then the
                // gold, with no separators. For example, "captured 0-0 " is a seat-0 pawn lost
                // with no captor for 0 gold, and "captured 105 " is a seat-1 pawn taken by seat 0
                // for 5 gold.
                log.append("captured ").append(captured.owner.seat).append(captor == null ? "-" : "" + captor.owner.seat).append(gold).append(' ');
            }
            public void onPawnMoved(final Pawn pawn, final int fromX, final int fromY, final boolean jumped) { }
            public void onLeaderChosen(final int seat) { log.append("leader ").append(seat).append(' '); }
            public void onScoreGained(final int x, final int y, final int amount) { log.append("score ").append(amount).append(' '); }
        });
        return controller;
    }

    /** Seat 0's pawn (0 the cart, 1 an adventurer) put at (2,2) and moved onto (2,1). */
    public static Pawn move(final TurnController controller, final int pawnIndex) {
        final Pawn pawn = controller.board.players[0].pawns.get(pawnIndex);
        // The position is written directly, so any pawn can be placed at (2,2) wherever it
        // started.
        pawn.x = 2;
        pawn.y = 2;
        new MoveAction(pawn, 2, 1).apply(controller);
        return pawn;
    }

    static Player seat(final TurnController controller, final int seat) {
        return controller.board.players[seat];
    }

    @Test
    public void eachTerrainsOutcome() {
        // A coin gives 10 + 1 = 11 gold, the coin is cleared, and the turn passes.
        TurnController c = game(Terrain.COIN);
        move(c, 1);
        assertEquals(11, seat(c, 0).gold);
        assertEquals(Terrain.EMPTY, c.board.getTile(2, 1).type);
        assertEquals("score 1 ", log.toString());
        assertEquals(1, c.currentPlayer);

        c = game(Terrain.TREASURE);
        move(c, 0);
        assertEquals(15, seat(c, 0).gold);
        assertEquals("score 5 ", log.toString());

        // An adventurer on a trap dies with no captor and no gold, and it leaves its seat's pawn
        // list.
        c = game(Terrain.TRAP);
        Pawn pawn = move(c, 1);
        assertTrue(pawn.dead);
        assertFalse(seat(c, 0).pawns.contains(pawn, true));
        assertEquals("captured 0-0 ", log.toString());
        assertEquals(1, c.currentPlayer);

        // A cart on a trap survives, loses 5 of its 10 gold and is sent back to its start at
        // (0,0).
        c = game(Terrain.TRAP);
        pawn = move(c, 0);
        assertEquals(5, seat(c, 0).gold);
        assertFalse(pawn.dead);
        assertEquals(0, pawn.x);
        assertEquals(0, pawn.y);
        assertEquals(1, c.currentPlayer);

        // On an extra move, seat 0 moves again. The 4 offered moves are all for the same pawn, one
        // for each neighbour of (2,1), and all four lie on the board.
        c = game(Terrain.EXTRA_MOVE);
        pawn = move(c, 1);
        assertEquals(0, c.currentPlayer);
        assertEquals(4, c.actions.size);
        for (final Action action : c.actions) assertEquals(pawn, ((MoveAction) action).pawn);

        c = game(Terrain.KEY);
        move(c, 1);
        assertTrue(seat(c, 0).hasExitKey);
        assertEquals("key ", log.toString());
        assertEquals(1, c.currentPlayer);

        c = game(Terrain.EXIT);
        move(c, 0);
        assertEquals("", log.toString());
        assertEquals(1, c.currentPlayer);

        c = game(Terrain.EMPTY);
        move(c, 1);
        assertEquals(1, c.currentPlayer);
    }

    @Test
    public void recruitIsOfferedToACartThatCanPay() {
        // An adventurer gets no recruit offer, nor does a cart with 1 gold. A cart with 10 gold is
        // offered recruiting first and ending the turn second.
        TurnController c = game(Terrain.RECRUIT);
        move(c, 1);
        assertEquals(1, c.currentPlayer);

        c = game(Terrain.RECRUIT);
        seat(c, 0).gold = 1;
        move(c, 0);
        assertEquals(1, c.currentPlayer);

        c = game(Terrain.RECRUIT);
        move(c, 0);
        assertEquals(0, c.currentPlayer);
        assertTrue(c.actions.get(0) instanceof RecruitAction);
        assertTrue(c.actions.get(1) instanceof EndTurnAction);
        // Recruiting costs 2 gold (10 to 8), adds a fourth pawn on (2,1) and clears the tile. The
        // next actions are moves of the new pawn only, and applying one passes the turn.
        c.actions.get(0).apply(c);
        assertEquals(8, seat(c, 0).gold);
        assertEquals(4, seat(c, 0).pawns.size);
        final Pawn recruit = seat(c, 0).pawns.peek();
        assertEquals(2, recruit.x);
        assertEquals(1, recruit.y);
        assertEquals(Terrain.EMPTY, c.board.getTile(2, 1).type);
        assertEquals("added ", log.toString());
        for (final Action action : c.actions) assertEquals(recruit, ((MoveAction) action).pawn);
        c.actions.get(0).apply(c);
        assertEquals(1, c.currentPlayer);
    }

    @Test
    public void exitWithTheKeyEndsTheGameWithTheLeaderOrADraw() {
        // The cart with the key on the exit ends the game. At 12 gold against 10, seat 0 is leader
        // and no actions are left; at 10 against 10 the log shows leader -1. An adventurer with
        // the key on the exit ends nothing.
        TurnController c = game(Terrain.EXIT);
        seat(c, 0).hasExitKey = true;
        seat(c, 0).gold = 12;
        move(c, 0);
        assertEquals("leader 0 ", log.toString());
        assertEquals(0, c.actions.size);

        c = game(Terrain.EXIT);
        seat(c, 0).hasExitKey = true;
        move(c, 0);
        assertEquals("leader -1 ", log.toString());

        c = game(Terrain.EXIT);
        seat(c, 0).hasExitKey = true;
        move(c, 1);
        assertEquals("", log.toString());
        assertEquals(1, c.currentPlayer);
    }

    @Test
    public void captures() {
        // An adventurer that moves onto an enemy adventurer kills it for 0 gold, and seat 1 drops
        // from 3 pawns to 2.
        TurnController c = game(Terrain.EMPTY);
        final Pawn adventurer = seat(c, 1).pawns.get(1);
        adventurer.x = 2;
        adventurer.y = 1;
        move(c, 1);
        assertTrue(adventurer.dead);
        assertEquals(2, seat(c, 1).pawns.size);
        assertEquals("captured 100 ", log.toString());

        // A cart taken gives half its gold and goes home, where it takes what stands there
        c = game(Terrain.EMPTY);
        // Taking seat 1's cart moves half its gold, 5 of 10, so the seats hold 15 and 5. The cart
        // goes home to (4,4) and kills seat 0's pawn 2 placed there, which is logged second.
        final Pawn cart = seat(c, 1).pawns.get(0);
        cart.x = 2;
        cart.y = 1;
        final Pawn there = seat(c, 0).pawns.get(2);
        there.x = 4;
        there.y = 4;
        move(c, 1);
        assertEquals(15, seat(c, 0).gold);
        assertEquals(5, seat(c, 1).gold);
        assertFalse(cart.dead);
        assertTrue(seat(c, 1).pawns.contains(cart, true));
        assertEquals(4, cart.x);
        assertEquals(4, cart.y);
        assertTrue(there.dead);
        assertEquals("captured 105 captured 010 ", log.toString());
        assertEquals(1, c.currentPlayer);
    }
}
