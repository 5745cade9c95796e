/*
 * Singleton over ShabiManagerBase: getInstance lazily creates one shared instance, and destroy
 * clears the base's static state, then drops it.
 */
package melvoza.shabi.sdk;

public class ShabiManager extends ShabiManagerBase {
    private static ShabiManager instance;

    private ShabiManager() {
    }

    public static synchronized ShabiManager getInstance() {
        if (instance == null) {
            instance = new ShabiManager();
        }
        return instance;
    }

    public static void destroy() {
        ShabiManagerBase.destroy();
        instance = null;
    }
}
