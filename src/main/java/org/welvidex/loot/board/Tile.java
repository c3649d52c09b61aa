package org.welvidex.loot.board;

public final class Tile {
    public boolean occupied = false;
    public int type = Terrain.EMPTY;
}
