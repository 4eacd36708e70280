package com.lormenia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: Robolectric's activity shadow answers getParent() from a field of its own that
 * only a test sets, so an activity that LocalActivityManager starts inside an ActivityGroup (the
 * app's tab groups) would see no parent. Answers with the parent the platform attached, unless a
 * test set one. ActivityGroup gets the same shadow (in place of Robolectric's, which also keeps
 * the group's current activity in a field of its own), so a test takes a group's shadow as an
 * activity's: shadowOf((Activity) group). Robolectric's showDialog also asks only
 * onCreateDialog(int) for a new managed dialog; the platform asks onCreateDialog(int, Bundle),
 * which the app's screens override. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ChildActivityParent extends ShadowActivity {

	@RealObject
	private Activity mRealActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : ReflectionHelpers.getField(mRealActivity, "mParent");
	}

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

	/** The same for ActivityGroup, whose own shadow would otherwise stand in for this one. */
	@Implements(ActivityGroup.class)
	public static class Group extends ChildActivityParent {
	}
}
