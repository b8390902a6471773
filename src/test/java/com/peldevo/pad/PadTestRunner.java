/*
 * Robolectric runner that makes each test start like a fresh process inside a shared sandbox.
 * Before a test it waits for leftover app threads, shuts down leftover executors and resets the
 * listed static fields by reflection. After a test it waits again before Robolectric's own
 * teardown. Its class-loader configuration keeps two package prefixes out of the sandbox, so they
 * load from the ordinary class path.
 */
package com.peldevo.pad;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.util.Map;
import java.lang.reflect.Method;


/**
 * android-all 35 carries 15 stray org.apache.http classes (SSLSocketFactory, HttpParams,
 * HttpConnectionParams, ...) that the sandbox loads in preference to httpclient/httpcore 4.2's.
 * Loading org.apache.http.* from the ordinary class path instead keeps httpclient self-consistent.
 * The backend stand-in (com.peldevo.backend) runs outside the sandbox too, as a server would.
 */
public class PadTestRunner extends RobolectricTestRunner {
  public PadTestRunner(Class<?> testClass) throws InitializationError { super(testClass); }

  /**
   * The app's static state that outlives a test in the shared sandbox: the cached device type, the
   * singletons, the image loading pool and the open database. Each test starts as a new process
   * would, with these unset.
   */
  private static final String[][] STATICS = {
      {"com.peldevo.pad.util.DeviceUtil", "screenType", "xDpiCache=-1", "deviceId"},
      {"com.peldevo.pad.base.App", "instance", "initProgress=0"},
      {"com.peldevo.pad.base.ImageCache", "instance"},
      {"com.peldevo.pad.db.ItemDatabaseHelper", "sInstance"},
      {"com.peldevo.pad.api.SectionManager", "instance"},
      {"com.peldevo.pad.util.ThemeManager", "instance"},
      {"com.peldevo.pad.util.PageLayoutManager", "instance", "itemsPerPage=7"},
      {"com.peldevo.pad.widget.WidgetStateStore", "instance"},
      {"com.peldevo.crash.CrashReporter", "instance"},
      {"com.peldevo.image.ImageManager", "app", "cache", "executor"},
      {"com.peldevo.pad.activity.manager.NetworkMonitor", "instance", "listener", "registered=false", "lastNetworkType=-1"},
      {"com.peldevo.pad.activity.manager.SyncAndUpdateService", "syncing=false"},
      {"com.peldevo.pad.offlinedownload.OfflineDownloader", "instance", "manager", "running=false"},
      {"com.peldevo.pad.offlinedownload.OfflineDownloadService", "running=false", "downloadConfirmed=false"},
      {"com.peldevo.pad.analytics.BehaviorCollector", "records", "timerRunning=false", "flushThread", "saveThread"},
      {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
      {"com.peldevo.pad.activity.BaseActivity", "runningActivities=0"},
  };

  /**
   * The resets run before super.beforeTest, on classes loaded through the sandbox's loader, so
   * they reach the same class objects the test will use.
   */
  @Override protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
    // the last test's background work (task pools, downloads, loaders) finishes first, as a process
    // ends before a new one starts
    waitForAppThreads();
    for (String[] c : STATICS) {
      // A listed class or field that does not exist throws here, and the test fails during setup.
      Class<?> type = sandbox.getRobolectricClassLoader().loadClass(c[0]);
      for (int i = 1; i < c.length; i++) {
        String[] f = c[i].split("=");
        Field field = type.getDeclaredField(f[0]);
        field.setAccessible(true);
        Class<?> t = field.getType();
        // Only an ExecutorService is shut down. Other objects held in these fields, such as
        // threads, are simply replaced.
        if (field.get(null) instanceof java.util.concurrent.ExecutorService) {
          // a pool the last test left: its work ends with it, as with the process
          ((java.util.concurrent.ExecutorService) field.get(null)).shutdownNow();
        }
        // "xDpiCache=-1" on an int field stores -1, "itemsPerPage=7" stores 7, and "running=false"
        // stores false. Only int, float and boolean fields can take a value. A bare name sets
        // null, which a primitive field rejects.
        field.set(null, f.length == 1 ? null : t == int.class ? Integer.valueOf(f[1])
            : t == float.class ? Float.valueOf(f[1]) : Boolean.valueOf(f[1]));
      }
    }
    super.beforeTest(sandbox, method, bootstrappedMethod);
  }

  /**
   * The test's own background work ends before Robolectric tears down and resets the environment it
   * runs on: a thread caught by that reset (in a SharedPreferences commit, say) would wait forever.
   */
  @Override protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
    // Waits before super.afterTest, so teardown starts only once app threads are done or the wait
    // has given up.
    waitForAppThreads();
    super.afterTest(method, bootstrappedMethod);
  }

  private static void waitForAppThreads() {
    // Polls up to 250 times at 40 ms, about 10 seconds, then returns even if app threads are still
    // running. It never fails the test.
    for (int i = 0; i < 250 && appThreadsRunning(); i++) {
      try {
        Thread.sleep(40);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  private static boolean appThreadsRunning() {
    // A thread counts as app work if any of its frames is in a com.peldevo class outside the
    // backend package. A pool thread idle in JDK code does not count; one running or blocked under
    // an app frame does.
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      // The calling thread is skipped because its own stack holds this runner's com.peldevo
      // frames.
      if (e.getKey() == Thread.currentThread()) {
        continue;
      }
      for (StackTraceElement frame : e.getValue()) {
        if (frame.getClassName().startsWith("com.peldevo.") && !frame.getClassName().startsWith("com.peldevo.backend.")) {
          return true;
        }
      }
    }
    return false;
  }

  @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    // doNotAcquirePackage leaves these packages to the parent class loader, so they are not
    // instrumented and one copy is shared across sandboxes.
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http")
        .doNotAcquirePackage("com.peldevo.backend")
        .build();
  }
}
