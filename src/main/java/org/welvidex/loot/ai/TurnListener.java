/*
 * Callbacks that TurnController makes as play changes; captor is null when a trap takes the pawn,
 * and onLeaderChosen gets -1 when no single seat leads.
 */
package org.welvidex.loot.ai;

import org.welvidex.loot.board.Pawn;

public interface TurnListener
{
    void onKeyTaken();

    void onOptionsChanged();

    void onPawnAdded( final Pawn pawn );

    void onPawnCaptured( final Pawn captured, final Pawn captor, final int stolenGold );

    void onPawnMoved( final Pawn pawn, final int fromX, final int fromY, final boolean jumped );

    void onLeaderChosen( final int seat );

    void onScoreGained( final int x, final int y, final int amount );
}
