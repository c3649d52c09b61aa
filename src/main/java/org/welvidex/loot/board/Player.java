/*
 * Per-seat state: owned pawns, gold, rank, an exit-key flag and the cart's starting cell; Board
 * fills seat, gold, pawns and startPos when seating a player.
 */
package org.welvidex.loot.board;

import com.badlogic.gdx.utils.Array;
import org.welvidex.gsm.util.Point;

public final class Player {
    public int seat;
    public Array<Pawn> pawns = new Array<Pawn>();
    public int gold;
    public int rank;
    public boolean hasExitKey;
    public Point startPos;

    public Player() {
    }

    public Player(int seat) {
	this.seat = seat;
    }

    @Override
    public final String toString() {
	return "Player [seat=" + seat + ", pawns=" + pawns + ", gold=" + gold + ", hasExitKey=" + hasExitKey
		+ ", startPos=" + startPos + "]";
    }

}
