/*
 * Robolectric runner for the tests that use HttpClient. Per test method, it changes only the
 * class-loader configuration, so that classes under org.apache.http come from the test class path
 * and are not instrumented by the sandbox.
 */
package com.jalvirex.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Host gap: android-all carries a few old org.apache.http classes (e.g. AllowAllHostnameVerifier without
 * INSTANCE) that the sandbox prefers to HttpClient 4.5's, so building a client throws NoSuchFieldError.
 * This runner lets the test class path serve org.apache.http, as the app's own jars would.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration, so every other instrumentation rule stays in
		// place.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				// Sandboxes are shared by equal configurations, and the package rule takes no part in
				// equality: naming one of the clashing classes keeps this sandbox apart.
				.doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier").build();
	}
}
