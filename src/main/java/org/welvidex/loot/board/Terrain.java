/*
 * Eight terrain kinds, EMPTY through EXIT; ordinal() follows this declaration order.
 */
package org.welvidex.loot.board;

public enum Terrain {
    EMPTY,
    COIN,
    TREASURE,
    TRAP,
    EXTRA_MOVE,
    RECRUIT,
    KEY,
    EXIT
}
