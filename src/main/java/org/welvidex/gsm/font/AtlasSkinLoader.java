/*
 * Loads a scene2d Skin from a skin file, using a texture atlas that the AssetManager must already
 * hold. The atlas path is either given in the parameter or taken from the skin file's path. Extra
 * resources from the parameter are registered first, so the skin file can refer to them by name.
 */
package org.welvidex.gsm.font;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;

public final class AtlasSkinLoader extends SkinLoader {
    public AtlasSkinLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public final Skin loadSync(AssetManager manager, String fileName, FileHandle file, SkinLoader.SkinParameter skinParameter) {
        // The default atlas sits beside the skin file; for example, ui/skin.json gives
        // ui/skin.atlas.
        String atlasName = file.pathWithoutExtension() + ".atlas";
        ObjectMap<String, Object> resources = null;
        if (skinParameter != null) {
            if (skinParameter.textureAtlasPath != null) {
                atlasName = skinParameter.textureAtlasPath;
            }

            if (skinParameter.resources != null) {
                resources = skinParameter.resources;
            }
        }
        // The atlas must already be loaded in the manager under this exact name, because get does
        // not load it.
        final TextureAtlas atlas = manager.get(atlasName, TextureAtlas.class);
        final Skin skin = new Skin(atlas);
        if (resources != null) {
            for (ObjectMap.Entry<String, Object> e : resources.entries()) {
                Class<?> type = e.value.getClass();
                // A DpiBitmapFont is stored under the BitmapFont type, because Skin keys its
                // resources by class and styles look up fonts as BitmapFont.
                if (type == DpiBitmapFont.class)
                    type = BitmapFont.class;
                skin.add(e.key, e.value, type);
            }
        }
        // Parsing comes last, so the atlas regions and the added resources are available when the
        // file is read.
        skin.load(file);
        return skin;
    }
}
