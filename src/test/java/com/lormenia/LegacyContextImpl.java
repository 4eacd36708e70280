package com.lormenia;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: like the platform, lets an app that targets an SDK before Lollipop start and
 * bind services by implicit intent (the app's manifest targets SDK 10). Registered for every run in
 * robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyContextImpl extends ShadowContextImpl {

	@RealObject
	private Context mRealContext;

	@Override
	protected void validateServiceIntent(Intent service) {
		if (mRealContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
