package com.lormenia;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: an activity that LocalActivityManager starts inside an ActivityGroup (the tabs
 * of the music, video and picture screens) is an ordinary activity of the app, never one of the
 * SDK sandbox. Robolectric's ActivityThread has no system context for the platform's check, so
 * the answer is given here. Registered for every run in robolectric.properties.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
