/*
 * Immutable record of one board setup: its name, source file, player count, a slot count for each
 * piece kind and a target score.
 */
package org.welvidex.loot.board;

public final class BoardSettings {
    public final String name;
    public final String file;
    public final int players;
    public final int startSlots;
    public final int adventurerSlots;
    public final int exitSlots;
    public final int cartSlots;
    public final int trapSlots;
    public final int wallSlots;
    public final int targetScore;

    /**
     * Values are stored exactly as given with no checks, so negative counts or a null name or file
     * pass through unchanged.
     */
    public BoardSettings(final String name, final String file, final int players, final int startSlots, final int adventurerSlots,
	    final int exitSlots, final int cartSlots, final int trapSlots, final int wallSlots, final int targetScore) {
	this.name = name;
	this.file = file;
	this.players = players;
	this.startSlots = startSlots;
	this.adventurerSlots = adventurerSlots;
	this.exitSlots = exitSlots;
	this.cartSlots = cartSlots;
	this.trapSlots = trapSlots;
	this.wallSlots = wallSlots;
	this.targetScore = targetScore;
    }
}
