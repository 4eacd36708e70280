package com.lormenia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow keeps tabs in a list of its own and never
 * starts a tab's content, so the app's Intent tabs (LocalActivityManager) would stay empty. These
 * shadows replace it with the platform's TabHost and TabSpec. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The platform's TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
