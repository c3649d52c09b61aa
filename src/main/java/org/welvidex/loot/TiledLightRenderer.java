/*
 * Bakes the visible tile layers of a TiledMap into SpriteCache caches and draws them in two parts.
 * In buildCache, map layers that are not tile layers are scanned for objects named
 * "LightRenderer". Each such object closes the tiles cached so far into the light cache and opens
 * a new cache. Whatever remains after the last layer becomes the base cache. render(true) draws
 * the base cache with blending and the default shader, and render(false) draws the light cache
 * with a shader that mixes in a lightmap sampled in screen space. buildCache and
 * setProjectionMatrix have to run before render is useful.
 */
package org.welvidex.loot;

import static com.badlogic.gdx.graphics.g2d.Batch.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Matrix4;

public final class TiledLightRenderer
{
    /** SpriteCache holding the tile layers */
    SpriteCache spriteCache;

    /** SpriteCache id of the layers after the "LightRenderer" marker */
    private int baseCacheId;

    /** SpriteCache id of the layers before the "LightRenderer" marker, drawn with the light shader */
    private int lightCacheId;

    /** shader for light rendering */
    private ShaderProgram lightShader;

    /**
     * Both ids start at -1 until buildCache assigns real ones. The cache has room for 6000 sprites
     * in total across all its caches, and is built to use indices.
     */
    public TiledLightRenderer()
    {
        baseCacheId = -1;
        lightCacheId = -1;
        spriteCache = new SpriteCache(6000, true);
        spriteCache.setColor(Color.WHITE);

        // Compile shader

        String vertexShader = "attribute vec4 a_position;\n" + "attribute vec4 a_color;\n" + "attribute vec2 a_texCoord0;\n"
                + "uniform mat4 u_projTrans;\n" + "varying vec4 v_color;\n" + "varying vec2 v_texCoords;\n" + "varying vec2 v_lmCoords;\n" + "\n"
                + "void main()\n" + "{\n" + "   v_color = a_color;\n" + "   v_texCoords = a_texCoord0;\n" + "   vec4 fragPos =  u_projTrans * a_position;\n"
                + "   v_lmCoords =  0.5*(vec2(1.0, 1.0) + fragPos.xy);\n" + "   gl_Position =  fragPos;\n" + "}\n";
        // Each pixel is darkened or lit by the lightmap's alpha. With factor = 0.4 + lm.a, the
        // color is factor * tex.rgb + lm.rgb * lm.a * 0.6. So lm.a = 0 keeps 40% of the tile color
        // with no added light, and lm.a = 0.6 keeps the full color plus lm.rgb * 0.36. The tile's
        // own alpha passes through unchanged.
        String fragmentShader = "#ifdef GL_ES\n" + "#define LOWP lowp\n" + "precision mediump float;\n" + "#else\n" + "#define LOWP \n" + "#endif\n"
                + "varying LOWP vec4 v_color;\n" + "varying vec2 v_texCoords;\n" + "varying vec2 v_lmCoords;\n" + "uniform sampler2D u_texture;\n"
                + "uniform sampler2D u_lightmap;\n" + "void main()\n" + "{\n" + "  vec4 tex = v_color * texture2D(u_texture, v_texCoords);\n"
                + "  vec4 lm = texture2D(u_lightmap, v_lmCoords);\n" + "  vec3 lc = lm.rgb * lm.a * 0.6;\n" + "  float alpha = 0.6 - lm.a;\n"
                + "  gl_FragColor = vec4((1.0 - alpha) * tex.rgb + lc, tex.a);\n" + "}";

        // Fails fast with the GLSL log if either shader stage does not compile.
        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled())
            throw new IllegalArgumentException("couldn't compile shader: " + shader.getLog());
        lightShader = shader;

        lightShader.begin();
        // The lightmap sampler reads texture unit 1, so the lightmap must be bound there when
        // render(false) runs.
        lightShader.setUniformi("u_lightmap", 1);
        lightShader.end();
    }

    /**
     * build the cache
     */
    public final void buildCache(TiledMap map)
    {
        // Clearing drops all earlier caches, so a rebuild starts fresh and both ids are
        // reassigned.
        spriteCache.clear();
        baseCacheId = -1;
        lightCacheId = -1;
        spriteCache.beginCache();

        for (MapLayer layer : map.getLayers())
        {
            // Hidden layers are left out, and so are any markers they contain.
            if (!layer.isVisible())
                continue;
            if (layer instanceof TiledMapTileLayer)
            {
                addTileLayer((TiledMapTileLayer) layer, spriteCache);
            }
            else
            {
                for (MapObject object : layer.getObjects())
                {
                    String lvName = object.getName();
                    if ("LightRenderer".equals(lvName))
                    {
                        // If there are several markers, lightCacheId keeps only the segment that
                        // ends at the last one. If there are none, it stays -1.
                        lightCacheId = spriteCache.endCache();
                        spriteCache.beginCache();
                    }
                }
            }

        }
        // Always closes the open cache, even when it holds no tiles.
        baseCacheId = spriteCache.endCache();
    }

    public final void setProjectionMatrix(Matrix4 matrix)
    {
        // Must be set before render so the vertex shader's u_projTrans, and the lightmap
        // coordinates derived from it, match the camera.
        spriteCache.setProjectionMatrix(matrix);
    }

    public final void render(boolean base)
    {
        if (base)
        {
            // Blending is on only for this base pass. The light pass runs with whatever blend
            // state is current.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            // Null switches the cache back to SpriteCache's default shader after a light pass has
            // installed lightShader.
            spriteCache.setShader(null);
            spriteCache.begin();
            spriteCache.draw(baseCacheId);
            Gdx.gl.glDisable(GL20.GL_BLEND);
            spriteCache.end();
        }
        else
        {
            spriteCache.setShader(lightShader);
            spriteCache.begin();
            spriteCache.draw(lightCacheId);
            spriteCache.end();
        }
    }

    public final void dispose()
    {
        spriteCache.dispose();
        lightShader.dispose();
    }

    /**
     * adds a tile layer to the sprite cache
     */
    private static void addTileLayer(TiledMapTileLayer layer, SpriteCache cache)
    {
        // Every vertex is tinted white with the layer's opacity as alpha, so a layer at 0.5
        // opacity draws its tiles half transparent.
        float color = Color.toFloatBits(1, 1, 1, layer.getOpacity());

        int layerWidth, layerHeight;

        layerWidth = layer.getWidth();
        layerHeight = layer.getHeight();

        float layerTileWidth, layerTileHeight, layerOffsetX, layerOffsetY;

        layerOffsetX = 0 * layer.getTileWidth();
        layerOffsetY = 0 * layer.getTileHeight();

        layerTileWidth = layer.getTileWidth() * 1;
        layerTileHeight = layer.getTileHeight() * 1;

        TiledMapTile tile;

        // One quad is four corners of five floats each: x, y, packed color, u and v. The Batch
        // index constants such as X1 and U3 place each value. The array is reused and overwritten
        // for every tile.
        float[] vertices = new float[4 * 5];

        // Row 0 sits at y = 0, and each later row is one tile height higher, so rows are stacked
        // upward.
        float y = layerOffsetY;

        for (int row = 0; row < layerHeight; row++)
        {
            float x = layerOffsetX;
            for (int col = 0; col < layerWidth; col++)
            {
                TiledMapTileLayer.Cell cell = layer.getCell(col, row);
                // Empty cells still advance x so the columns stay aligned.
                if (cell == null)
                {
                    x += layerTileWidth;
                    continue;
                }

                tile = cell.getTile();

                if (tile != null)
                {

                    boolean flipX = cell.getFlipHorizontally();
                    boolean flipY = cell.getFlipVertically();
                    int rotations = cell.getRotation();

                    TextureRegion region = tile.getTextureRegion();
                    float x1 = x;
                    float y1 = y;
                    float x2 = x1 + (region.getRegionWidth() * 1);
                    // The quad takes the texture region's size, not the layer tile size, so a
                    // region larger than the tile extends up and to the right of its cell.
                    float y2 = y1 + (region.getRegionHeight() * 1);

                    float u1 = region.getU();
                    // V2 goes with the bottom edge and V with the top, because corner 1 is
                    // bottom-left and texture V runs opposite to world y.
                    float v1 = region.getV2();
                    float u2 = region.getU2();
                    float v2 = region.getV();

                    vertices[X1] = x1;
                    vertices[Y1] = y1;
                    vertices[C1] = color;
                    vertices[U1] = u1;
                    vertices[V1] = v1;

                    vertices[X2] = x1;
                    vertices[Y2] = y2;
                    vertices[C2] = color;
                    vertices[U2] = u1;
                    vertices[V2] = v2;

                    vertices[X3] = x2;
                    vertices[Y3] = y2;
                    vertices[C3] = color;
                    vertices[U3] = u2;
                    vertices[V3] = v2;

                    vertices[X4] = x2;
                    vertices[Y4] = y1;
                    vertices[C4] = color;
                    vertices[U4] = u2;
                    vertices[V4] = v1;

                    // The corners run bottom-left, top-left, top-right, bottom-right. A horizontal
                    // flip swaps u between corners 1 and 3 and between 2 and 4, so the left
                    // corners get u2.
                    if (flipX)
                    {
                        float temp = vertices[U1];
                        vertices[U1] = vertices[U3];
                        vertices[U3] = temp;
                        temp = vertices[U2];
                        vertices[U2] = vertices[U4];
                        vertices[U4] = temp;
                    }
                    // A vertical flip swaps v along the same two diagonals, so the bottom corners
                    // get the top texture edge.
                    if (flipY)
                    {
                        float temp = vertices[V1];
                        vertices[V1] = vertices[V3];
                        vertices[V3] = temp;
                        temp = vertices[V2];
                        vertices[V2] = vertices[V4];
                        vertices[V4] = temp;
                    }
                    if (rotations != 0)
                    {
                        switch (rotations)
                        {
                            case TiledMapTileLayer.Cell.ROTATE_90:
                            {
                                // For ROTATE_90, each corner takes the texture coordinates of the
                                // next corner in order (1 from 2, 2 from 3, 3 from 4, 4 from 1),
                                // which turns the image on the fixed quad.
                                float tempv = vertices[V1];
                                vertices[V1] = vertices[V2];
                                vertices[V2] = vertices[V3];
                                vertices[V3] = vertices[V4];
                                vertices[V4] = tempv;

                                float tempu = vertices[U1];
                                vertices[U1] = vertices[U2];
                                vertices[U2] = vertices[U3];
                                vertices[U3] = vertices[U4];
                                vertices[U4] = tempu;
                                break;
                            }
                            case TiledMapTileLayer.Cell.ROTATE_180:
                            {
                                // For ROTATE_180, each corner takes the texture coordinates of the
                                // opposite corner.
                                float tempu = vertices[U1];
                                vertices[U1] = vertices[U3];
                                vertices[U3] = tempu;
                                tempu = vertices[U2];
                                vertices[U2] = vertices[U4];
                                vertices[U4] = tempu;

                                float tempv = vertices[V1];
                                vertices[V1] = vertices[V3];
                                vertices[V3] = tempv;
                                tempv = vertices[V2];
                                vertices[V2] = vertices[V4];
                                vertices[V4] = tempv;
                                break;
                            }
                            case TiledMapTileLayer.Cell.ROTATE_270:
                            {
                                // For ROTATE_270, the cycle runs the other way: corner 1 takes
                                // corner 4's coordinates, 4 takes 3's, 3 takes 2's, and 2 takes
                                // 1's.
                                float tempv = vertices[V1];
                                vertices[V1] = vertices[V4];
                                vertices[V4] = vertices[V3];
                                vertices[V3] = vertices[V2];
                                vertices[V2] = tempv;

                                float tempu = vertices[U1];
                                vertices[U1] = vertices[U4];
                                vertices[U4] = vertices[U3];
                                vertices[U3] = vertices[U2];
                                vertices[U2] = tempu;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // Adds one 20-float quad to whichever cache is currently open, so it lands in
                    // the light or base segment depending on where the marker was found.
                    cache.add(region.getTexture(), vertices, 0, 4 * 5);
                }
                x += layerTileWidth;
            }
            y += layerTileHeight;
        }
    }

}
