package com.peldevo.pad;

import android.app.Activity; import android.content.*; import android.graphics.*; import android.os.Looper;
import android.view.*; import android.widget.TextView; import java.io.FileOutputStream;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.*;

/** Runs the app with the backend stand-in up: `mvn -q test -Dtest=Start` (not in surefire's default includes). */
@RunWith(PadTestRunner.class)
public class Start {
  @Test public void start() throws Exception {
    com.peldevo.backend.Backend.start();
    Context app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
    System.out.println("launcher: " + name + " (application " + app.getClass().getName() + ")");
    Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main.setClassName(app, name)).setup().get();
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    View decor = a.getWindow().getDecorView();
    dump(decor, "");
  }

  static void dump(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = v.getId() == View.NO_ID ? "" : " id=" + v.getResources().getResourceName(v.getId());
    String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
