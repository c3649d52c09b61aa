/*
 * Asset loader that turns a semicolon-separated text file into a SettingsList holding one
 * BoardSettings per line after the first. All parsing happens in loadSync. loadAsync does nothing,
 * and the loader declares no dependencies.
 */
package org.welvidex.loot;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import org.welvidex.loot.board.BoardSettings;
import org.welvidex.loot.board.SettingsList;

public final class LevelLoader extends AsynchronousAssetLoader
{
    public LevelLoader()
    {
        super(new InternalFileHandleResolver());
    }

    @Override
    public final void loadAsync(final AssetManager manager, final String fileName, final FileHandle file, final AssetLoaderParameters parameter)
    {
    }

    @Override
    public final Object loadSync(final AssetManager manager, final String fileName, final FileHandle file, final AssetLoaderParameters parameter)
    {
        // Splits on \n only. With CRLF line endings, the \r left on the last column is removed by
        // the trim below. split drops trailing empty lines.
        final String[] levelList = file.readString().split("\n");
        final SettingsList settings = new SettingsList();
        // The first line is a header
        for (int i = 1; i < levelList.length; ++i) {
            final String[] col = levelList[i].split(";");
            // Every column is trimmed, so spaces around the separators are allowed.
            for (int j = 0; j < col.length; ++j) {
                col[j] = col[j].trim();
            }
            // Each line needs at least ten columns, and columns 2 to 9 must be integers.
            // Otherwise, such as on a blank line in the middle of the file, this throws
            // ArrayIndexOutOfBoundsException or NumberFormatException. Extra columns are ignored.
            settings.items.add(new BoardSettings(col[0],
                    col[1],
                    Integer.parseInt(col[2]),
                    Integer.parseInt(col[3]),
                    Integer.parseInt(col[4]),
                    Integer.parseInt(col[5]),
                    Integer.parseInt(col[6]),
                    Integer.parseInt(col[7]),
                    Integer.parseInt(col[8]),
                    Integer.parseInt(col[9])));
        }
        return settings;
    }

    @Override
    public final Array getDependencies(final String fileName, final FileHandle file, final AssetLoaderParameters parameter)
    {
        // Returning null reports that no other assets must load first.
        return null;
    }
}
