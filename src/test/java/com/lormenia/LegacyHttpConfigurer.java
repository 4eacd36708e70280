package com.lormenia;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * The host's part: on the device the app's Apache HttpClient (org.apache.http) is one consistent
 * library. Robolectric's android-all jar carries a few old org.apache.http classes (the
 * connection SSLSocketFactory among them) that would otherwise be taken ahead of httpclient's and
 * break HTTPS with DefaultHttpClient. So the sandbox leaves that package to the test class path,
 * where httpclient comes before android-all (see pom.xml). Found by Robolectric's plugin lookup
 * through META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class LegacyHttpConfigurer extends AndroidConfigurer {

	public LegacyHttpConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
