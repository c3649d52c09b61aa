/*
 * One board cell: its terrain type and whether a living pawn stands on it.
 */
package org.welvidex.loot.board;

public final class Tile {
    public boolean occupied = false;
    public Terrain type = Terrain.EMPTY;
}
