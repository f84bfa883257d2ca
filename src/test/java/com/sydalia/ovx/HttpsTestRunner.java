package com.sydalia.ovx;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/* Robolectric with org.apache.http taken from httpclient outside the sandbox: android-all keeps Android's few
 * remnants of that package, whose conn.ssl.SSLSocketFactory httpclient's https connections cannot use. */
public class HttpsTestRunner extends RobolectricTestRunner {
    public HttpsTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so only these exclusions change. The trailing dot
        // limits the first one to org.apache.http and its subpackages.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory") // Robolectric tells sandboxes apart by classes
                .build();
    }
}
