package melvoza.shabi.sdk;

public class ShabiManager extends ShabiManagerBase {
    private static ShabiManager instance;

    private ShabiManager() {
    }

    public static synchronized ShabiManager getInstance() {
        ShabiManager shabiManager;
        synchronized (ShabiManager.class) {
            if (instance == null) {
                instance = new ShabiManager();
            }
            shabiManager = instance;
        }
        return shabiManager;
    }

    public static void destroy() {
        ShabiManagerBase.destroy();
        instance = null;
    }
}
