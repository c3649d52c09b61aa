/*
 * A player's pawn with a type, a board position, a dead flag and a ring buffer holding its last
 * five positions as x, y pairs.
 */
package org.welvidex.loot.board;

import java.util.Arrays;
import org.welvidex.gsm.util.Point;

public final class Pawn {

    public Pawn() {
    }

    public Pawn(Player owner, PawnType type, int x, int y) {
	this.owner = owner;
	this.type = type;
	this.x = x;
	this.y = y;
	// Room for five x, y pairs, with -1 marking a slot where no position has been recorded.
	this.history = new int[2 * 5];
	Arrays.fill(this.history, -1);
    }

    public boolean dead = false;
    public Player owner;

    /**
     * Type de pion.
     */
    public PawnType type;

    /**
     * Position.
     */
    public int x, y;

    public int cursor;
    public int[] history;

    /**
     * Steps back two entries per age from cursor and wraps by adding the array length. With cursor
     * 2 and age 3, 2 - 2 - 6 = -6 wraps to 4, so it reads history[4] and history[5].
     */
    public final Point readPosition(int age, Point dest) {
	if (age < 0 || age >= history.length / 2) {
	    throw new RuntimeException("Invalid age : " + age);
	}
	int c;
	for (c = cursor - 2 - age * 2; c < 0; c += history.length) {
	}
	dest.x = history[c++];
	dest.y = history[c++];
	return dest;
    }

    /**
     * Data caché pour les algos search.
     */
    public Object data;

    @Override
    public final String toString() {
	return "Pawn [type=" + type + ", x=" + x + ", y=" + y + ", dead=" + dead + "]";
    }
}
