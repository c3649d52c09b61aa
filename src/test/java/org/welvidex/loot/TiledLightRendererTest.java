/*
 * Builds a one-row, three-column layer of 64-pixel cells whose middle cell has no tile, caches it
 * with TiledLightRenderer, and reads the vertices out of the SpriteCache's private mesh by
 * reflection. SpriteCache stores 20 floats per sprite: 4 vertices, each of x, y, colour, u and v.
 * So vertices[0] and vertices[20] are the first x of the first two quads. The second quad starts
 * at 128, which is column 2 times 64, so the empty column got no quad.
 */
package org.welvidex.loot;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;

import java.lang.reflect.Field;

import org.junit.Test;
import org.welvidex.GdxTest;

public class TiledLightRendererTest {

    @Test
    public void aCellWithoutATileLeavesItsColumnEmpty() throws Exception {
        GdxTest.window();
        final float[] x = GdxTest.onGl(() -> {
            final Texture texture = new Texture(64, 64, Pixmap.Format.RGBA8888);
            final TiledMapTileLayer layer = new TiledMapTileLayer(3, 1, 64, 64);
            final StaticTiledMapTile tile = new StaticTiledMapTile(new TextureRegion(texture));
            layer.setCell(0, 0, new TiledMapTileLayer.Cell().setTile(tile));
            layer.setCell(1, 0, new TiledMapTileLayer.Cell());
            layer.setCell(2, 0, new TiledMapTileLayer.Cell().setTile(tile));
            final TiledMap map = new TiledMap();
            map.getLayers().add(layer);
            final TiledLightRenderer renderer = new TiledLightRenderer();
            renderer.buildCache(map);
            final Field mesh = SpriteCache.class.getDeclaredField("mesh");
            mesh.setAccessible(true);
            // Room for exactly two quads of 20 floats each.
            final float[] vertices = new float[40];
            ((Mesh) mesh.get(renderer.spriteCache)).getVerticesBuffer().get(0, vertices);
            renderer.dispose();
            texture.dispose();
            // The values are copied out before returning, so disposing the renderer first does not
            // change them.
            return new float[] {vertices[0], vertices[20]};
        });
        assertEquals(0f, x[0], 0f);
        assertEquals(128f, x[1], 0f);
    }
}
