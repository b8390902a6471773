package com.peldevo.pad.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The reading screens nothing in the app starts, started by the host with the extras they read. */
@RunWith(PadTestRunner.class)
public class SingleScreensTest {

  private static Intent intent(String name) {
    return new Intent().setClassName(AppRun.app(), "com.peldevo.pad.activity." + name);
  }

  @Test public void tagTabsShowTheServersTags() throws Exception {
    AppRun.backend();
    AppRun.home();
    Activity tabs = AppRun.start(intent("TabManageActivity"));
    AppRun.waitForText(tabs, "要闻");
    AppRun.waitForText(tabs, "体育");
  }

  @Test public void imageScreensOpenWithTheirExtras() throws Exception {
    AppRun.backend();
    AppRun.home();
    String[] urls = {"http://static.reader.example/img/a.png", "http://static.reader.example/img/b.png"};
    Activity viewer = AppRun.start(intent("WebImageViewerActivity").putExtra("ImageUrls", urls)
        .putExtra("CurrentImageUrl", urls[1]).putExtra("shareContent", "x"));
    assertFalse(viewer.isFinishing());
    Activity gif = AppRun.start(intent("GifViewActivity").putExtra("gifImage", "http://static.reader.example/img/c.gif"));
    assertFalse(gif.isFinishing());
  }
}
