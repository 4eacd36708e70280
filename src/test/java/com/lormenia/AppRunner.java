package com.lormenia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.lormenia.common.OMPApplication;
import com.lormenia.common.service.DownloadService;
import com.lormenia.common.service.IDownloadService;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the launcher's and the system's part under Robolectric: starts the manifest's launcher
 * activity and every activity that the app asks for, as the system would create it.
 */
public final class AppRunner {

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

	private AppRunner() {
	}

	/** Starts the app as the launcher does and lets the intro's timer pass into the home screen. */
	public static Activity startHome() {
		Application app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return launch(shadowOf(app).getNextStartedActivity());
	}

	/** Creates, starts and resumes the activity that the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			ComponentName component = resolve(intent);
			Class<T> type = (Class<T>) Class.forName(component.getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(component)).setup();
			T activity = controller.get();
			CONTROLLERS.put(activity, controller);
			ShadowLooper.idleMainLooper();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The system's part after an activity that launch() made has finished itself: it is paused,
	 * stopped and destroyed. Does nothing to an activity that is not finishing.
	 */
	public static void destroyIfFinishing(Activity activity) {
		if (activity.isFinishing() && CONTROLLERS.containsKey(activity)) {
			CONTROLLERS.remove(activity).pause().stop().destroy();
			ShadowLooper.idleMainLooper();
		}
	}

	/** The user goes to another app and back: the activity that launch() made is stopped, then restarted. */
	public static void leaveAndReturn(Activity activity) {
		CONTROLLERS.get(activity).pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
	}

	/** The activity that the intent names, or for an implicit intent the one the manifest resolves it to. */
	public static ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			throw new IllegalStateException("No activity for " + intent);
		}
		return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/**
	 * The system's part of the bind that OMPApplication.onCreate asked for: creates DownloadService
	 * and hands its binder to the connections bound so far, and to every later bind by the same
	 * intent. Call before the app starts its first activity.
	 */
	public static void bindDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(IDownloadService.class.getName());
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		ComponentName name = new ComponentName(app, DownloadService.class);
		ShadowLooper.idleMainLooper();
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(name, binder);
		}
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
		assertNotNull(((OMPApplication) app).getDownloader());
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks the view with the id in the activity and launches the activity that it starts. */
	public static <T extends Activity> T clickAndLaunch(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null) {
			next = nextStarted();
		}
		return launch(next);
	}
}
