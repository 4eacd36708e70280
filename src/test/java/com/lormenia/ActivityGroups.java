package com.lormenia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.TabHost;

import com.android.internal.policy.DecorView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPhoneWindow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for the app's Intent tabs and activity groups (TabHost with a
 * LocalActivityManager, ActivityGroup): the platform creates their child activities itself
 * through ActivityThread, as on a device. Robolectric stands in for some pieces of that path;
 * these shadows hand them back to the platform. Registered in robolectric.properties.
 */
public final class ActivityGroups {

	private ActivityGroups() {
	}

	/**
	 * Robolectric's TabHost shadow keeps tabs in a list of its own and never starts a tab's
	 * content: the platform's TabHost and TabSpec are used instead.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * ActivityThread asks whether an activity belongs to the SDK sandbox before it launches it;
	 * Robolectric's package manager cannot answer. No activity of the app does.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {

		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * Robolectric's activity shadow answers getParent() from a field of its own; an activity that
	 * a LocalActivityManager created has its parent in the platform's field.
	 */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {

		@RealObject
		private Activity mRealActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : ReflectionHelpers.getField(mRealActivity, "mParent");
		}

		/**
		 * Robolectric's showDialog asks only onCreateDialog(int) for a new managed dialog; the
		 * platform asks onCreateDialog(int, Bundle), which the app's screens override.
		 */
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			if (!dialogs.containsKey(id)) {
				Dialog dialog = ReflectionHelpers.callInstanceMethod(Activity.class, mRealActivity, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				if (dialog != null) {
					dialogs.put(id, dialog);
				}
			}
			return super.showDialog(id, args);
		}
	}

	/** The same for a group that sits in a tab, with the platform's getCurrentActivity(). */
	@Implements(ActivityGroup.class)
	public static class ChildActivityGroup extends ChildActivity {
	}

	/**
	 * The groups find their child activity from the child's window (getDecorView().getContext()),
	 * as on the platform of the app's time. Since Android 7 (API 24) an activity's decor view has
	 * a context of its own; for an app that targets an SDK before that, the decor view is given the
	 * activity's context again.
	 */
	@Implements(className = "com.android.internal.policy.PhoneWindow", isInAndroidSdk = false)
	public static class LegacyDecorContext extends ShadowPhoneWindow {

		@Implementation
		protected DecorView generateDecor(int featureId) {
			if (realWindow.getContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
				ReflectionHelpers.setField(realWindow, "mUseDecorContext", false);
			}
			return reflector(PhoneWindowReflector.class, realWindow).generateDecor(featureId);
		}
	}

	@ForType(className = "com.android.internal.policy.PhoneWindow")
	interface PhoneWindowReflector {

		@Direct
		DecorView generateDecor(int featureId);
	}
}
