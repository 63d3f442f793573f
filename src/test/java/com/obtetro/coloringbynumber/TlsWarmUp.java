/*
 * Builds the JDK's default TLS context once, when the test run starts, so its one-time class setup
 * has already run before any test code touches HTTPS.
 */
package com.obtetro.coloringbynumber;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import javax.net.ssl.SSLContext;

/**
 * Surefire's listener: initialises the JDK's own TLS once before the first test. Robolectric puts
 * Conscrypt first among the JVM's security providers; the JDK's TLS classes (behind
 * HttpsURLConnection, which DouYinEntryActivity and Bugly use) would then fail in their static
 * initialiser, which asks for EC parameters of binary-field curves that Conscrypt doesn't know,
 * and stay failed for the rest of the run.
 */
public class TlsWarmUp extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // Creating an engine, not only fetching the default context, makes the engine classes load
        // and run their static setup here; the engine itself is discarded.
        SSLContext.getDefault().createSSLEngine();
    }
}
