package org.welvidex.loot.ai;

import com.badlogic.gdx.utils.Array;
import org.welvidex.loot.board.Board;

public final class ActionSelector
{
    public final Array<ScoredAction> actions;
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

    public final void considerAction( final Action2 action, final float score )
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
        public Action2 action;
        public float score;

        @Override
        public final int compareTo( final Object o )
        {
            return (int) Math.signum( ( ( ScoredAction)o ).score - this.score );
        }

        public ScoredAction( final Action2 action, final float score )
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
