package com.lormenia;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the platform asks whether an activity to launch belongs to the SDK sandbox
 * before ActivityThread launches it (here for the activities that LocalActivityManager starts in
 * the app's tabs). Robolectric's package manager cannot answer; no activity of the app does.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
