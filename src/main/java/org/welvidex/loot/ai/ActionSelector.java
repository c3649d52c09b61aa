/*
 * Picks one option for an AI seat from the list a TurnController currently offers. selectAction
 * rates every cell for the moving pawn with worth, then scores each move by its target's worth
 * plus the best worth of another cell, discounted by flood-fill distance to the target.
 * considerAction keeps only the best option seen so far in actions. Distance maps share one byte
 * array, one slice per source cell, filled on demand by FloodFill.
 */
package org.welvidex.loot.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.Pawn;
import org.welvidex.loot.board.PawnType;
import org.welvidex.loot.board.Player;
import org.welvidex.loot.board.Terrain;

public final class ActionSelector
{
    public final Array<ScoredAction> actions;
    /**
     * Slice c starts at c * cellCount and holds the step distance from cell c to every cell, with
     * 125 left in cells that were not reached.
     */
    public final byte[] distances;
    public final FloodFill floodFill;
    public final float[] scores;
    public final int cellCount;
    public final int height;
    public final int playerIndex;
    public int[] scratch;
    public final int width;
    private final boolean trace;
    private final boolean debug;

    public ActionSelector( final Board board, final int playerIndex )
    {
        this.debug = false;
        this.actions = new Array<ScoredAction>();
        this.trace = false;
        this.scratch = new int[4];
        this.playerIndex = playerIndex;
        this.width = board.width;
        this.height = board.height;
        this.cellCount = this.width * this.height;
        // one distance map per board cell
        this.distances = new byte[this.width * this.height * this.width * this.height];
        this.scores = new float[this.width * this.height];
        this.floodFill = new FloodFill( board );
    }

    /**
     * Keeps at most one entry: the first action is stored, and a later one replaces it only with a
     * strictly higher score, so on equal scores the earlier action wins.
     */
    public final void considerAction( final Action action, final float score )
    {
        if ( this.actions.size == 0 )
        {
            this.actions.add( new ScoredAction( action, score ) );
        }
        else
        {
            final ScoredAction scoredAction = this.actions.get( 0 );
            if ( scoredAction.score < score )
            {
                scoredAction.score = score;
                scoredAction.action = action;
            }
        }
    }

    /** Scores each action of the controller for this seat and gives the best one. */
    public final Action selectAction( final TurnController controller )
    {
        final Board board = controller.board;
        final Player player = board.players[this.playerIndex];
        // True only when every other player has strictly less gold; a tie counts as not leading.
        boolean leads = true;
        for ( final Player other : board.players )
        {
            if ( other != null && other != player && other.gold >= player.gold )
            {
                leads = false;
            }
        }
        boolean lootLeft = false;
        for ( int cell = 0; cell < this.cellCount; ++cell )
        {
            final Terrain type = board.tiles[cell].type;
            lootLeft |= type == Terrain.COIN || type == Terrain.TREASURE;
        }
        // Marks the distance slices rebuilt during this call; every call refills them, so each
        // slice reflects the board as it is now.
        final boolean[] filled = new boolean[this.cellCount];
        this.actions.clear();
        Pawn scored = null;
        for ( final Action action : controller.actions )
        {
            float score = 0;
            if ( action instanceof MoveAction )
            {
                final MoveAction move = (MoveAction) action;
                // The worth table is rebuilt only when the pawn differs from the previous move's
                // pawn, which relies on each pawn's moves being listed next to each other.
                if ( move.pawn != scored )
                {
                    scored = move.pawn;
                    for ( int cell = 0; cell < this.cellCount; ++cell )
                    {
                        this.scores[cell] = this.worth( board, player, scored, cell % this.width, cell / this.width, leads, lootLeft );
                    }
                }
                final int target = move.y * this.width + move.x;
                score = this.scores[target];
                float best = 0;
                // Look-ahead bonus: the best positive cell other than the target, divided by 2
                // plus its distance to the target. A treasure worth 5 three steps away adds 5 / (2
                // + 3) = 1; an unreached cell divides by 127.
                for ( int cell = 0; cell < this.cellCount; ++cell )
                {
                    if ( cell != target && this.scores[cell] > 0 )
                    {
                        if ( !filled[cell] )
                        {
                            filled[cell] = true;
                            // The slice is filled from cell itself and read at target, giving the
                            // distance from that cell to the target.
                            this.floodFill.fill( this.distances, cell * this.cellCount, cell % this.width, cell / this.width );
                        }
                        best = Math.max( best, this.scores[cell] / ( 2 + this.distances[cell * this.cellCount + target] ) );
                    }
                }
                score += best;
            }
            else if ( action instanceof RecruitAction )
            {
                // End-turn and any other action keep score 0.
                score = player.gold >= 2 ? 1 : -1;
            }
            // MathUtils.random adds less than 0.01, enough to break ties between equal scores.
            this.considerAction( action, score + MathUtils.random( 0.01f ) );
        }
        return this.actions.size == 0 ? null : this.actions.get( 0 ).action;
    }

    /**
     * Scores a cell for pawn as seen by player: 2 for another player's pawn found there, or 2 plus
     * half that owner's gold rounded up for a cart, plus a terrain bonus. A cart with 7 gold on a
     * trap scores -(2 + 3) = -5; an exit scores 50 for a cart with the key when leading, -2 while
     * coins or treasure remain, else 10.
     */
    private float worth( final Board board, final Player player, final Pawn pawn, final int x, final int y, final boolean leads, final boolean lootLeft )
    {
        float worth = 0;
        final Pawn other = board.findPawn( x, y, pawn );
        if ( other != null && other.owner != player )
        {
            worth += other.type == PawnType.CART ? 2 + MathUtils.ceil( other.owner.gold * 0.5f ) : 2;
        }
        final boolean cart = pawn.type == PawnType.CART;
        switch ( board.getTile( x, y ).type )
        {
            case COIN:
                return worth + 1;
            case TREASURE:
                return worth + 5;
            case TRAP:
                return worth - ( cart ? 2 + player.gold / 2 : 3 );
            case RECRUIT:
                return worth + ( cart && player.gold >= 2 ? 2 : 0 );
            case KEY:
                return worth + ( player.hasExitKey ? 0 : 8 );
            case EXIT:
                return worth + ( cart && player.hasExitKey ? leads ? 50 : lootLeft ? -2 : 10 : 0 );
            default:
                return worth;
        }
    }

    public static final class Priority
    {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        private static final int[] values;

        static
        {
            values = new int[] { Priority.FIRST, Priority.SECOND, Priority.THIRD, Priority.FOURTH };
        }

        protected Priority()
        {
        }
    }

    public static final class ScoredAction implements Comparable
    {
        public Action action;
        public float score;

        /**
         * Sorts higher scores first, using the sign of the other score minus this one; any
         * argument that is not a ScoredAction throws ClassCastException.
         */
        @Override
        public final int compareTo( final Object o )
        {
            return (int) Math.signum( ( ( ScoredAction)o ).score - this.score );
        }

        public ScoredAction( final Action action, final float score )
        {
            this.action = action;
            this.score = score;
        }

        @Override
        public final String toString()
        {
            return "AIAction { value: " + this.score + ", action: " + this.action + "}";
        }
    }
}
