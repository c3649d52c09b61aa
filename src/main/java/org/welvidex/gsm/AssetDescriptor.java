package org.welvidex.gsm;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

public final class AssetDescriptor<T> {
    public final String path;
    public final Class<T> assetType;
    public final AssetLoaderParameters<T> parameters;

    public AssetDescriptor(String fileName, Class<T> assetType) {
        this(fileName, assetType, null);
    }

    public AssetDescriptor(String fileName, Class<T> assetType, AssetLoaderParameters<T> parameters) {
        this.path = fileName;
        this.assetType = assetType;
        this.parameters = parameters;
    }

    /**
     * Returns the asset from the assets manager. Note this is unsafe if the asset is not loaded.
     * Make sure to load the asset before calling this method.
     */
    public final T load(AssetManager assets) {
        return assets.get(path, assetType);
    }

    @Override
    public final String toString() {
        return String.format("Asset[%s, '%s']", this.assetType.getCanonicalName(), this.path);
    }
}
