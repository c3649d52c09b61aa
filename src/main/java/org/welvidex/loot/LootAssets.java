/*
 * Holds static descriptors for the UI skin, which is loaded with the game atlas, and for that
 * atlas. It also defines two texture parameter presets, clamp and repeat. Both presets generate
 * mipmaps and use linear magnification with trilinear minification. They differ only in how
 * texture coordinates outside the texture are wrapped.
 */
package org.welvidex.loot;

import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import org.welvidex.gsm.AssetDescriptor;

public final class LootAssets
{
	private static final TextureLoader.TextureParameter clampParams;
	private static final TextureLoader.TextureParameter repeatParams;
	public static AssetDescriptor<Skin> skinRef;
	public static AssetDescriptor<TextureAtlas> atlasRef;

	static {
		clampParams = new TextureLoader.TextureParameter();
		clampParams.genMipMaps = true;
		clampParams.wrapU = Texture.TextureWrap.ClampToEdge;
		clampParams.wrapV = Texture.TextureWrap.ClampToEdge;
		clampParams.magFilter = Texture.TextureFilter.Linear;
		clampParams.minFilter = Texture.TextureFilter.MipMapLinearLinear;


		repeatParams = new TextureLoader.TextureParameter();
		repeatParams.genMipMaps = true;
		repeatParams.wrapU = Texture.TextureWrap.Repeat;
		repeatParams.wrapV = Texture.TextureWrap.Repeat;
		repeatParams.magFilter = Texture.TextureFilter.Linear;
		repeatParams.minFilter = Texture.TextureFilter.MipMapLinearLinear;


		// The skin parameter names loot.atlas, so the skin's regions come from the same atlas that
		// atlasRef describes.
		skinRef = new AssetDescriptor<>("medieval-skin.json", Skin.class, new SkinLoader.SkinParameter("loot.atlas"));
		atlasRef = new AssetDescriptor<>("loot.atlas", TextureAtlas.class);
	}
}
