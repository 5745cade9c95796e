package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the part of Android's system around the app under Robolectric (the Android host):
 * starts the launcher activity as the home screen does, runs each service the app starts
 * (an IntentService works on its own thread; the main looper is idled meanwhile, so Volley can
 * deliver its answers, and the service is destroyed once it stops itself), delivers broadcasts
 * and starts each activity the app asks for. Returns the activity left on screen.
 */
public final class AndroidHost {

	private static final long TIMEOUT_MS = 60000;

	private AndroidHost() {
	}

	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> screen = start(intent);
		while (true) {
			runStartedServices(app);
			Intent next = shadowOf(screen.get()).getNextStartedActivity();
			if (next == null) {
				return screen.get();
			}
			ActivityController<? extends Activity> previous = screen;
			screen = start(next);
			if (previous.get().isFinishing()) {
				previous.pause().stop().destroy();
			}
		}
	}

	private static ActivityController<? extends Activity> start(Intent intent) {
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup();
		idle();
		return controller;
	}

	private static void runStartedServices(Application app) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> service =
					Robolectric.buildService(classOf(intent, Service.class), intent).create().startCommand(0, 1);
			long deadline = System.currentTimeMillis() + TIMEOUT_MS;
			while (!shadowOf(service.get()).isStoppedBySelf()) {
				if (System.currentTimeMillis() > deadline) {
					throw new IllegalStateException(intent.getComponent() + " did not stop");
				}
				idle();
				sleep();
			}
			service.destroy();
			idle();
		}
	}

	private static <T> Class<? extends T> classOf(Intent intent, Class<T> type) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
