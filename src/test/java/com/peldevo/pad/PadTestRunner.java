package com.peldevo.pad;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 35 carries 15 stray org.apache.http classes (SSLSocketFactory, HttpParams,
 * HttpConnectionParams, ...) that the sandbox loads in preference to httpclient/httpcore 4.2's.
 * Loading org.apache.http.* from the ordinary class path instead keeps httpclient self-consistent.
 * The backend stand-in (com.peldevo.backend) runs outside the sandbox too, as a server would.
 */
public class PadTestRunner extends RobolectricTestRunner {
  public PadTestRunner(Class<?> testClass) throws InitializationError { super(testClass); }

  @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http")
        .doNotAcquirePackage("com.peldevo.backend")
        .build();
  }
}
