/*
 * Loads levels.lvl through an AssetManager, with LevelLoader registered for SettingsList and the
 * .lvl suffix, and checks the first level's map file and player count. It then builds a 10 by 7
 * Board from that level with seats 0 and 1 present, generates a layout and checks a target score
 * of 15. The headless app provides the internal file handles that the resolver uses.
 */
package org.welvidex.loot;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.BoardSettings;
import org.welvidex.loot.board.SettingsList;

public class LevelLoaderTest {

    @BeforeClass
    public static void app() {
        GdxTest.headless();
    }

    @Test
    public void readsTheLevelThatTheMenuStarts() {
        final AssetManager assets = new AssetManager(new InternalFileHandleResolver());
        assets.setLoader(SettingsList.class, ".lvl", new LevelLoader());
        assets.load("levels.lvl", SettingsList.class);
        // Blocks until the file is read, so the get below finds the asset loaded.
        assets.finishLoading();
        final BoardSettings level = assets.get("levels.lvl", SettingsList.class).items.get(0);
        assertEquals("level1.tmx", level.file);
        assertEquals(2, level.players);
        final Board board = new Board(10, 7, level);
        board.setPlayerPresent(0, true);
        board.setPlayerPresent(1, true);
        board.generateLayout();
        assertEquals(15, level.targetScore);
        assets.dispose();
    }
}
