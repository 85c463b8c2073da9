package app.util;

/**
 * Callbacks from AssetFontLoader.
 */
public interface LoadListener
{

    public abstract void onCompressedAsset();

    /**
     * Receives the id and value passed to AssetFontLoader.dispatch.
     */
    public abstract void onEvent(int i, Object obj);
}
