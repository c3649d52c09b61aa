/*
 * Runs the turn cycle: it holds the option list for the seat to move, carries out the chosen
 * option and tells listeners what changed. beginNextTurn picks the next seat and lists a one-step
 * move for each of its pawns. An option's apply calls back into applyMove, recruit or
 * beginNextTurn, which either pass the turn on or replace the options and keep it, as after an
 * extra-move tile or a recruit offer. Callers such as ActionSelector read actions and board
 * between these calls.
 */
package org.welvidex.loot.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.Pawn;
import org.welvidex.loot.board.PawnType;
import org.welvidex.loot.board.Player;
import org.welvidex.loot.board.Terrain;
import org.welvidex.loot.board.Tile;

public final class TurnController
{
    /**
     * Four orthogonal steps as (dx, dy) pairs.
     */
    private static final int[] directions = { -1, 0, 0, -1, 1, 0, 0, 1 };
    private final Array<TurnListener> listeners;
    public final Array<Action> actions;
    public final Board board;
    public int currentPlayer;

    public TurnController( final Board board )
    {
        this.listeners = new Array<TurnListener>();
        this.actions = new Array<Action>();
        this.board = board;
        // Starting at 3 makes the first beginNextTurn pick seat 0. The player check comes first
        // because the seat search in beginNextTurn loops until it finds a non-null player.
        this.currentPlayer = 3;
        if ( board.countPlayers() <= 0 )
        {
            throw new RuntimeException( "Game controller can only be started on a game with players" );
        }
        this.beginNextTurn();
    }

    /**
     * Moves pawn to (x, y), settles any chain of captures, then applies the terrain at (x, y) for
     * the current player. jumped tells listeners that the move is a return to a start rather than
     * a step.
     */
    public final void applyMove( final Pawn pawn, int x, int y, boolean jumped )
    {
        while ( true )
        {
            Pawn mover = pawn;
            int moveY = y;
            int moveX = x;
            // a captured cart is sent back to its owner's start and may capture there in turn
            while ( true )
            {
                final Pawn captured = this.board.findPawn( moveX, moveY, mover );
                int stolenGold = 0;
                if ( captured != null )
                {
                    captured.owner.pawns.removeValue( captured, true );
                    captured.dead = true;
                    if ( captured.type == PawnType.CART )
                    {
                        // A cart whose owner holds 5 gold gives up ceil(2.5) = 3.
                        stolenGold = MathUtils.ceil( captured.owner.gold * 0.5f );
                        mover.owner.gold += stolenGold;
                        captured.owner.gold -= stolenGold;
                    }
                    for ( final TurnListener listener : this.listeners )
                    {
                        listener.onPawnCaptured( captured, mover, stolenGold );
                    }
                }
                final int oldX = mover.x;
                final int oldY = mover.y;
                // The old position goes into a ring buffer of x, y pairs; with a history of 8
                // entries the cursor runs 0, 2, 4, 6 and then wraps to 0.
                mover.history[mover.cursor] = mover.x;
                mover.history[mover.cursor + 1] = mover.y;
                mover.cursor += 2;
                if ( mover.cursor > mover.history.length - 2 )
                {
                    mover.cursor = 0;
                }
                mover.x = moveX;
                mover.y = moveY;
                for ( final TurnListener listener : this.listeners )
                {
                    listener.onPawnMoved( mover, oldX, oldY, jumped );
                }
                if ( captured == null || captured.type != PawnType.CART )
                {
                    break;
                }
                // A captured cart comes back: it is revived, appended to its owner's pawns, and
                // becomes the mover for the jump to its start.
                captured.dead = false;
                captured.owner.pawns.add( captured );
                moveX = captured.owner.startPos.x;
                moveY = captured.owner.startPos.y;
                mover = captured;
                jumped = true;
            }
            // Terrain is read at the original target, not where a capture chain ended, and its
            // effects go to the current player.
            final Tile tile = this.board.getTile( x, y );
            tile.occupied = true;
            final Player player = this.board.players[this.currentPlayer];
            switch ( tile.type )
            {
                case COIN:
                {
                    tile.type = Terrain.EMPTY;
                    ++player.gold;
                    for ( final TurnListener listener : this.listeners )
                    {
                        listener.onScoreGained( x, y, 1 );
                    }
                    this.beginNextTurn();
                    return;
                }
                case TREASURE:
                {
                    tile.type = Terrain.EMPTY;
                    player.gold += 5;
                    for ( final TurnListener listener : this.listeners )
                    {
                        listener.onScoreGained( x, y, 5 );
                    }
                    this.beginNextTurn();
                    return;
                }
                case TRAP:
                {
                    // The current player's gold is halved by integer division (7 becomes 3). The
                    // cart is reported as captured with no captor, and the outer loop moves it to
                    // its start, where it may capture and then trigger that tile.
                    if ( pawn.type == PawnType.CART )
                    {
                        player.gold /= 2;
                        for ( final TurnListener listener : this.listeners )
                        {
                            listener.onPawnCaptured( pawn, null, 0 );
                        }
                        x = pawn.owner.startPos.x;
                        y = pawn.owner.startPos.y;
                        jumped = true;
                        continue;
                    }
                    // Any other pawn on a trap is removed, and the trap stays in place.
                    player.pawns.removeValue( pawn, true );
                    pawn.dead = true;
                    for ( final TurnListener listener : this.listeners )
                    {
                        listener.onPawnCaptured( pawn, null, 0 );
                    }
                    this.beginNextTurn();
                    return;
                }
                case EXTRA_MOVE:
                {
                    // The same pawn moves again: the options become only its steps, and the turn
                    // passes on if it has none.
                    this.actions.clear();
                    this.addMoveOptions( pawn );
                    this.advanceTurn();
                    return;
                }
                case RECRUIT:
                {
                    // The turn waits here until a Recruit or End turn option is applied.
                    if ( pawn.type == PawnType.CART && player.gold >= 2 )
                    {
                        this.actions.clear();
                        this.actions.add( new RecruitAction() );
                        this.actions.add( new EndTurnAction() );
                        this.notifyOptionsChanged();
                        return;
                    }
                    break;
                }
                case KEY:
                {
                    if ( !player.hasExitKey )
                    {
                        player.hasExitKey = true;
                        for ( final TurnListener listener : this.listeners )
                        {
                            listener.onKeyTaken();
                        }
                    }
                    break;
                }
                case EXIT:
                {
                    // A cart holding the key ends play: the options are cleared and no next turn
                    // begins.
                    if ( pawn.type == PawnType.CART && player.hasExitKey )
                    {
                        this.actions.clear();
                        int bestGold = 0;
                        int leader = -1;
                        // leader is the seat with the most gold, or -1 when that top amount is
                        // shared or is 0. Golds 5, 3, 5 give seat 0 first, then the tie at seat 2
                        // resets it to -1; golds 7, 5, 5 keep seat 0.
                        for ( int seat = 0; seat < this.board.players.length; ++seat )
                        {
                            final Player candidate = this.board.players[seat];
                            if ( candidate != null )
                            {
                                if ( candidate.gold == bestGold )
                                {
                                    leader = -1;
                                }
                                if ( candidate.gold > bestGold )
                                {
                                    bestGold = candidate.gold;
                                    leader = seat;
                                }
                            }
                        }
                        for ( final TurnListener listener : this.listeners )
                        {
                            listener.onOptionsChanged();
                            listener.onLeaderChosen( leader );
                        }
                        return;
                    }
                    break;
                }
                case EMPTY:
                {
                    break;
                }
                // Any other terrain returns without changing the options or starting the next
                // turn.
                default:
                {
                    return;
                }
            }
            this.beginNextTurn();
            return;
        }
    }

    /**
     * Spends 2 gold and places a new adventurer on the cell of the player's cart, which is the
     * last cart in its pawn list, and sets that tile to EMPTY. The player must own a cart. The
     * options become the adventurer's steps only.
     */
    public final void recruit()
    {
        final Player player = this.board.players[this.currentPlayer];
        player.gold -= 2;
        Pawn cart = null;
        for ( final Pawn pawn : player.pawns )
        {
            if ( pawn.type == PawnType.CART )
            {
                cart = pawn;
            }
        }
        this.board.getTile( cart.x, cart.y ).type = Terrain.EMPTY;
        final Pawn adventurer = new Pawn( player, PawnType.ADVENTURER, cart.x, cart.y );
        player.pawns.add( adventurer );
        for ( final TurnListener listener : this.listeners )
        {
            listener.onPawnAdded( adventurer );
        }
        this.actions.clear();
        this.addMoveOptions( adventurer );
        this.advanceTurn();
    }

    /**
     * With no options the turn moves on; otherwise listeners are told to read the new list.
     */
    private void advanceTurn()
    {
        if ( this.actions.size == 0 )
        {
            this.beginNextTurn();
        }
        else
        {
            this.notifyOptionsChanged();
        }
    }

    public final void beginNextTurn()
    {
        while ( true )
        {
            this.actions.clear();
            // seats take turns in the order 3, 0, 2, 1
            this.currentPlayer = new int[] { 2, 3, 1, 0 }[this.currentPlayer];
            // Seat numbers beyond the players array and empty seats are skipped.
            if ( this.currentPlayer < this.board.players.length )
            {
                final Player player = this.board.players[this.currentPlayer];
                if ( player != null )
                {
                    break;
                }
            }
        }
        for ( final Pawn pawn : this.board.players[this.currentPlayer].pawns )
        {
            this.addMoveOptions( pawn );
        }
        this.advanceTurn();
    }

    /**
     * Adds a step to each in-board neighbour that does not hold the current seat's own pawn, so
     * enemy cells stay open for capture. It compares owner.seat with currentPlayer, so a seat
     * number must equal its index in players.
     */
    private void addMoveOptions( final Pawn pawn )
    {
        for ( int i = 0; i < TurnController.directions.length; i += 2 )
        {
            final int x = pawn.x + TurnController.directions[i];
            final int y = pawn.y + TurnController.directions[i + 1];
            if ( this.board.isInside( x, y ) )
            {
                final Pawn occupant = this.board.findPawn( x, y, null );
                if ( occupant == null || occupant.owner.seat != this.currentPlayer )
                {
                    this.actions.add( new MoveAction( pawn, x, y ) );
                }
            }
        }
    }

    private void notifyOptionsChanged()
    {
        for ( final TurnListener listener : this.listeners )
        {
            listener.onOptionsChanged();
        }
    }

    public final void addListener( final TurnListener listener )
    {
        this.listeners.add( listener );
    }
}
