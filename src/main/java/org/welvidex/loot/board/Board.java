/*
 * Models a rectangular game board as a row-major array of tiles plus a fixed array of player
 * seats, where each seat is either null or a Player with pawns. The constructor copies slot counts
 * from the BoardSettings, allocates tiles and seats, then calls generateLayout. generateLayout
 * scatters terrain over randomly chosen free tiles and repeats until its corner check on the
 * FloodFill markup passes. Seating a player puts its three pawns in one corner and flags those
 * tiles occupied. findPawn is the shared lookup that both tile-resetting methods use to tell which
 * tiles a living pawn stands on.
 */
package org.welvidex.loot.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import org.welvidex.gsm.util.Point;
import org.welvidex.loot.ai.FloodFill;

public final class Board {

    public int width, height;
    private int startSlots;
    private int adventurerSlots;
    private int exitSlots;
    private int cartSlots;
    private int trapSlots;
    private int wallSlots;
    private int targetScore;
    public Tile[] tiles;
    public Player[] players;

    public Board() {
    }

    public Board(final int width, final int height, final BoardSettings level) {
	this.width = width;
	this.height = height;
	startSlots = level.startSlots;
	adventurerSlots = level.adventurerSlots;
	exitSlots = level.exitSlots;
	cartSlots = level.cartSlots;
	trapSlots = level.trapSlots;
	wallSlots = level.wallSlots;
	targetScore = level.targetScore;
	tiles = new Tile[width * height];
	for (int k = 0; k < tiles.length; ++k) {
	    tiles[k] = new Tile();
	}
	players = new Player[level.players];
	// At this point every seat is null, so findPawn finds no pawn and every tile goes into the
	// free pool.
	generateLayout();
    }

    public final int totalValue() {
	// Adds the coin-slot count to five times the treasure-slot count; for example, 4 coin slots
	// and 2 treasure slots give 4 + 10 = 14.
	return cartSlots + adventurerSlots * 5;
    }

    public final int getTargetScore() {
	return targetScore;
    }

    public final int countPlayers() {
	int cnt = 0;
	for (int i = 0; i < players.length; ++i) {
	    if (null != players[i]) {
		++cnt;
	    }
	}
	return cnt;
    }

    public final void resetTiles() {
	int cursor = 0;
	for (int y = 0; y < height; y++) {
	    for (int x = 0; x < width; x++) {
		// Occupancy is recomputed from living pawns while every terrain type is cleared back to
		// EMPTY.
		tiles[cursor].occupied = null != findPawn(x, y, null);
		tiles[cursor].type = Terrain.EMPTY;
		++cursor;
	    }
	}
    }

    public final void generateLayout() {
	final FloodFill flood = new FloodFill(this);
	final byte[] markup = new byte[width * height];

	// Index of the first cell of the bottom row; on an 8 by 6 board this is 40, so the four
	// corners checked below are 0, 7, 40 and 47.
	final int maxY = (height - 1) * width;
	final IntArray free = new IntArray(width * height);

	// Each pass rebuilds the whole layout, and tiles under a living pawn are flagged occupied and
	// kept out of the free pool, so no terrain lands under a pawn.
	do {
	    free.clear();
	    int cursor = 0;
	    for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
		    if (null != findPawn(x, y, null)) {
			tiles[cursor].occupied = true;
		    } else {
			tiles[cursor].occupied = false;
			free.add(cursor);
		    }
		    tiles[cursor].type = Terrain.EMPTY; // Init
		    ++cursor;
		}
	    }

	    // Shuffling and then popping from the end hands out distinct random tiles, so no tile
	    // receives two terrain types.
	    free.shuffle();
	    // The +1 reserves a tile for the KEY; when the counts exceed the free tiles, for example
	    // 30 needed on 29 free, the method throws instead of retrying.
	    if (cartSlots + adventurerSlots + wallSlots + trapSlots + exitSlots + startSlots + 1 <= free.size) {
		for (int i = 0; i < adventurerSlots; ++i)
		{
		    tiles[free.pop()].type = Terrain.TREASURE;
		}
		for (int i = 0; i < cartSlots; ++i)
		{
		    tiles[free.pop()].type = Terrain.COIN;
		}
		for (int i = 0; i < wallSlots; ++i) // Des coups en plus
		{
		    tiles[free.pop()].type = Terrain.EXTRA_MOVE;
		}
		for (int i = 0; i < trapSlots; ++i) // Des pieges
		{
		    tiles[free.pop()].type = Terrain.TRAP;
		}
		for (int i = 0; i < exitSlots; ++i) // Des sorties
		{
		    tiles[free.pop()].type = Terrain.EXIT;
		}
		for (int i = 0; i < startSlots; ++i) // Des recrues
		{
		    tiles[free.pop()].type = Terrain.RECRUIT;
		}
		// Et la cle des sorties
		cursor = free.pop();
		// Splits the index into row and column: index 19 on width 8 gives y = 2 and x = 19 - 16 =
		// 3, which is the cell handed to the flood fill.
		int y = cursor / width;
		tiles[cursor].type = Terrain.KEY;
		flood.fill(markup, 0, cursor - y * width, y);
	    } else {
		throw new RuntimeException("Invalid number of object to place : "
			+ (cartSlots + adventurerSlots + wallSlots + trapSlots + exitSlots + startSlots + 1) + "/"
			+ free.size);
	    }

	} while (markup[0] == 125 // Retry while a corner is marked 125 by the flood fill
		|| markup[width - 1] == 125
		|| markup[maxY] == 125
		|| markup[maxY + width - 1] == 125
	);

	Gdx.app.log("org.welvidex.loot", "Level content resetted : " + free.size + " free tiles remaining");
    }

    /**
     * Adds a player on a seat.
     * 
     * @param seat
     *            0 to 3
     */
    public final void setPlayerPresent(final int seat, final boolean present) {
	if (!present) {
	    // Only the seat is cleared; the occupied flags on its tiles stay set until resetTiles or
	    // generateLayout recomputes them.
	    players[seat] = null;
	} else {
	    // A seat that is already filled is left unchanged, keeping its pawns and gold.
	    if (null == players[seat]) {
		final Player player = new Player(seat);
		player.gold = 10;
		int x, y;
		for (int i = 0; i < 3; ++i) {
		    // seat * 3 + i picks three cells around one corner per seat: 0 is top-left, 1
		    // bottom-right, 2 bottom-left and 3 top-right. For example, seat 2 with i = 1 gives
		    // case 7, the cell (1, height - 1).
		    switch (seat * 3 + i) {
			case 0 :
			    x = 0;
			    y = 0;
			    break;
			case 1 :
			    x = 1;
			    y = 0;
			    break;
			case 2 :
			    x = 0;
			    y = 1;
			    break;
			case 3 :
			    x = width - 1;
			    y = height - 1;
			    break;
			case 4 :
			    x = width - 2;
			    y = height - 1;
			    break;
			case 5 :
			    x = width - 1;
			    y = height - 2;
			    break;
			case 6 :
			    x = 0;
			    y = height - 1;
			    break;
			case 7 :
			    x = 1;
			    y = height - 1;
			    break;
			case 8 :
			    x = 0;
			    y = height - 2;
			    break;
			case 9 :
			    x = width - 1;
			    y = 0;
			    break;
			case 10 :
			    x = width - 2;
			    y = 0;
			    break;
			case 11 :
			    x = width - 1;
			    y = 1;
			    break;
			default :
			    x = -1;
			    y = -1;
			    break;
		    }

		    if (i == 0) {
			player.pawns.add(new Pawn(player, PawnType.CART, x, y));
			// Zero pawn is always the Cart
			player.startPos = new Point(x, y);
		    } else {
			player.pawns.add(new Pawn(player, PawnType.ADVENTURER, x, y));
		    }
		    getTile(x, y).occupied = true;
		}
		players[seat] = player;
	    }
	}
    }

    public final Tile getTile(final int x, final int y) {
	// Uses the row-major index with no bounds check, so (3, 2) on width 8 is index 19; isInside is
	// the separate range test.
	return tiles[x + y * width];
    }

    public final boolean isInside(final int x, final int y) {
	return x >= 0 && x < width && y >= 0 && y < height;
    }

    /**
     * Scans seats in order and returns the first living pawn on (x, y) that is not exclude; a null
     * exclude considers every pawn, and a null result means no living pawn is on the cell.
     */
    public final Pawn findPawn(final int x, final int y, final Pawn exclude) {
	for (int i = 0; i < players.length; ++i) {
	    final Player player = players[i];
	    if (null != player) {
		final Array<Pawn> pawns = player.pawns;
		for (int j = 0; j < pawns.size; ++j) {
		    final Pawn pawn = pawns.get(j);
		    if (pawn != exclude && pawn.x == x && pawn.y == y && !pawn.dead) {
			return pawn;
		    }
		}
	    }
	}
	return null;
    }
}
