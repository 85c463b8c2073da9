package app.util;

/**
 * Callbacks from AssetProfileLoader.
 */
public interface LoadListener
{

    public abstract void onCompressedAsset();

    /**
     * Receives the id and value passed to AssetProfileLoader.dispatch.
     */
    public abstract void onEvent(int eventId, Object value);
}
