/*
 * An option that adds an adventurer for the current player through recruit, shown as Recruit.
 */
package org.welvidex.loot.ai;

public final class RecruitAction implements Action
{
    @Override
    public final void apply( final TurnController turnController )
    {
        turnController.recruit();
    }

    @Override
    public final String toString()
    {
        return "Recruit";
    }
}
