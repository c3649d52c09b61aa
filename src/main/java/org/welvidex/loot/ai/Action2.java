package org.welvidex.loot.ai;

public interface Action2
{
    void apply( final TurnController controller );
}
