/*
 * An option that hands the turn to the next seat through beginNextTurn, shown as End turn.
 */
package org.welvidex.loot.ai;

public final class EndTurnAction implements Action
{
    @Override
    public final void apply( final TurnController turnController )
    {
        turnController.beginNextTurn();
    }

    @Override
    public final String toString()
    {
        return "End turn";
    }
}
