package org.welvidex.loot.ai;

public final class EndTurnAction implements Action2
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
