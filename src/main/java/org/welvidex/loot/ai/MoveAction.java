/*
 * An option to step one pawn to cell (x, y). Applying it calls applyMove with jumped false,
 * marking an ordinary step rather than a return to a start, and toString names the pawn type, the
 * target and the owner's seat.
 */
package org.welvidex.loot.ai;

import org.welvidex.loot.board.Pawn;

public final class MoveAction implements Action
{
    public final Pawn pawn;
    public final int x;
    public final int y;

    public MoveAction( final Pawn pawn, final int x, final int y )
    {
        this.pawn = pawn;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void apply( final TurnController turnController )
    {
        turnController.applyMove( this.pawn, this.x, this.y, false );
    }

    @Override
    public final String toString()
    {
        return "Move pawn " + this.pawn.type + " to " + this.x + ", " + this.y + " [Player #" + this.pawn.owner.seat + "]";
    }
}
