/*
 * A single operation that acts on the TurnController passed to apply.
 */
package org.welvidex.loot.ai;

public interface Action
{
    void apply( final TurnController controller );
}
