/*
 * Pawn kinds; Board seats each player with one CART followed by two ADVENTURER pawns.
 */
package org.welvidex.loot.board;

public enum PawnType {
    CART,
    ADVENTURER
}
