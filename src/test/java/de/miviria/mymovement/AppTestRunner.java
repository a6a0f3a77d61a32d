package de.miviria.mymovement;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox does not take org.apache.http.* from android-all.
 *
 * <p>android-all still ships ~20 legacy org.apache.http classes (conn.ssl.*, conn.scheme.*,
 * params.*). Robolectric's sandbox class loader prefers android-all's copies, so Apache HttpClient
 * 4.5's SSLConnectionSocketFactory.&lt;clinit&gt; fails with NoSuchFieldError: INSTANCE
 * (AllowAllHostnameVerifier.INSTANCE does not exist in the legacy class). Leaving the package to
 * the normal class path makes httpclient-4.5.x / httpcore-4.4.x win.
 */
public class AppTestRunner extends RobolectricTestRunner {
  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http.")
        .build();
  }
}
