package unnamed;

/**
 * Told when the app has finished loading.
 */
public interface AppLoadCallback {

    void onCallback();
}
