/*
 * Manual harness with no assertions. It optionally sets resource qualifiers from a system
 * property, resets the backend, launches the app and prints the visible view trees of the cover
 * page and the home screen. dump walks only visible views and prints class, resource name, text
 * and bounds, indented two spaces per level.
 */
package com.peldevo.pad;

import android.app.Activity;
import android.view.*;
import android.widget.TextView;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app with the backend stand-in up: `mvn -q test -Dtest=Start` (not in surefire's default
 * includes) on a phone-sized screen, `-Dqualifiers=xlarge-land` for a tablet. Prints the visible
 * view tree of the cover page and of the home screen it leads to.
 */
@RunWith(PadTestRunner.class)
public class Start {
  @Test public void start() throws Exception {
    String qualifiers = System.getProperty("qualifiers");
    // An empty property is treated like a missing one, keeping Robolectric's default qualifiers.
    if (qualifiers != null && !qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
    AppRun.backend();
    Activity cover = AppRun.launch();
    System.out.println("launcher: " + cover.getClass().getName() + " (application " + cover.getApplication().getClass().getName() + ")");
    dump(cover.getWindow().getDecorView(), "");
    Activity home = AppRun.follow();
    // Twenty rounds of idle plus a 50 ms sleep, about one second, give the home's background loads
    // time to fill the layout before it is printed.
    for (int i = 0; i < 20; i++) { AppRun.idle(); Thread.sleep(50); }
    System.out.println("home: " + home.getClass().getName());
    dump(home.getWindow().getDecorView(), "");
  }

  static void dump(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    // getResourceName throws if the id is not a resource id, for example one generated in code.
    String id = v.getId() == View.NO_ID ? "" : " id=" + v.getResources().getResourceName(v.getId());
    String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
