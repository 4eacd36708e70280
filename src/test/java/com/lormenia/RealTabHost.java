package com.lormenia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow keeps a list of tab specs and never builds a
 * tab's content, so the activities that the app's tabs host (LocalActivityManager) and the views
 * they show would never exist. This shadow implements nothing, so the platform's TabHost runs as
 * on the device. Registered for every run in robolectric.properties, with RealTabHost.Spec.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise for the tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
