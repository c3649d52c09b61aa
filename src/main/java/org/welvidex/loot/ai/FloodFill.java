/*
 * Computes step distances from one start cell to every board cell into a slice of a byte array
 * supplied by the caller. It runs a best-first search: the queue is sorted after each expansion,
 * so the entry with the smallest distance comes out next. Occupied trap tiles end a path, and
 * stepping out of an occupied extra-move tile adds nothing to the distance.
 */
package org.welvidex.loot.ai;

import com.badlogic.gdx.utils.IntArray;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.Terrain;
import org.welvidex.loot.board.Tile;

import java.util.Arrays;

public final class FloodFill
{
    private final Board map;
    private final int cellCount;
    private final IntArray queue;
    private final int[] offsets;

    public FloodFill( final Board map )
    {
        this.queue = new IntArray();
        this.offsets = new int[] { -1, 0, 0, 1, 1, 0, 0, -1 };
        this.map = map;
        this.cellCount = map.width * map.height;
    }

    public final void fill( final byte[] distances, final int offset, final int startX, final int startY )
    {
        final int width = this.map.width;
        final int height = this.map.height;
        // 125 marks a cell as not reached yet, so any distance found is lower, and cells that are
        // never reached keep it.
        Arrays.fill( distances, offset, this.cellCount + offset, (byte) 125 );
        this.queue.clear();
        // queue entries pack x | y << 8 | distance << 16
        this.queue.add( startX | startY << 8 );
        while ( this.queue.size > 0 )
        {
            // Distance sits in the high bits of the packed value, so sorting puts the nearest
            // entry first, with ties broken by y and then by x.
            final int entry = this.queue.removeIndex( 0 );
            // x and y take 8 bits each, so only coordinates up to 255 decode correctly.
            final int x = 0xFF & entry;
            final int y = 0xFF & entry >> 8;
            final int cell = y * width + x;
            final byte distance = (byte)( ( 0xFF0000 & entry ) >> 16 );
            final int index = offset + cell;
            final byte current = distances[index];
            // An entry that reaches a cell no sooner than the recorded distance is stale and is
            // dropped.
            if ( distance >= current )
            {
                continue;
            }
            distances[index] = distance;
            final Tile tile = this.map.tiles[cell];
            final Terrain type = tile.type;
            if ( tile.occupied && type == Terrain.TRAP )
            {
                continue;
            }
            byte next = distance;
            if ( !tile.occupied || type != Terrain.EXTRA_MOVE )
            {
                ++next;
            }
            for ( int i = 0; i < this.offsets.length; i += 2 )
            {
                final int nextX = this.offsets[i] + x;
                final int nextY = this.offsets[i + 1] + y;
                if ( nextX >= 0 && nextX < width && nextY >= 0 && nextY < height && distances[nextY * width + nextX + offset] > next )
                {
                    this.queue.add( nextX | ( nextY << 8 ) | next << 16 );
                }
            }
            this.queue.sort();
        }
    }
}
