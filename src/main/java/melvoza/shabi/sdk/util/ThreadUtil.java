package melvoza.shabi.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    /**
     * run the runnable on the main (UI) thread: at once when already on it, posted otherwise
     * @param runnable the work to run
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
