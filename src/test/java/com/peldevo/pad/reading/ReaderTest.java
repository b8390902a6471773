/*
 * Tests the phone article reader, reached from the home through a section list, and reads each
 * page through Robolectric's WebView shadow. page returns the HTML last loaded into the current
 * page's web view. xg returns the registered XG bridge, so tests can call what the article's
 * script would call. Covered are next and back, font size and night mode and their bounds, images,
 * links and video, likes and recommendations, the mx2 reader, full screen and brightness, loading
 * older articles by swiping, and vertical paging.
 */
package com.peldevo.pad.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.activity.JavaScriptInterface;
import com.peldevo.pad.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The article reader on a phone (DetailMobileActivity), from the home through a section's list. */
@RunWith(PadTestRunner.class)
public class ReaderTest {

  static WebView web(Activity reader) {
    // getCurrentView is the reader's current page; the web view can be nested, so find searches
    // it, and a page with none fails with a message.
    WebView web = find(((DetailActivity) reader).getCurrentView());
    assertNotNull("a web view on the current page", web);
    return web;
  }

  /** The HTML the reader's current page loaded. */
  static String page(Activity reader) {
    // Only the last loadDataWithBaseURL call is visible here, which carries the article HTML, not
    // later javascript: URLs.
    return Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().data;
  }

  /** The page's script bridge, as the article's own script calls it. */
  static JavaScriptInterface xg(Activity reader) {
    return (JavaScriptInterface) Shadows.shadowOf(web(reader)).getJavascriptInterface("XG");
  }

  static WebView find(View v) {
    // Returns the first WebView in pre-order, the view itself before its children.
    if (v instanceof WebView) return (WebView) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        WebView w = find(((ViewGroup) v).getChildAt(i));
        if (w != null) return w;
      }
    }
    return null;
  }

  static Activity openReader(String section, String title) throws Exception {
    Activity list = ItemListTest.openList(section);
    // Waiting for the title first means the list has loaded before tapRow searches it.
    AppRun.waitForText(list, title);
    ItemListTest.tapRow(list, title);
    return AppRun.follow();
  }

  @Test public void readerShowsArticleNextAndBack() throws Exception {
    AppRun.backend();
    Activity reader = openReader("科技前沿", "科技前沿：关于人工智能的最新消息");
    assertEquals("DetailMobileActivity", reader.getClass().getSimpleName());
    assertTrue(page(reader).contains("科技前沿：关于人工智能的最新消息"));
    AppRun.view(reader, R.id.next_article).performClick();
    AppRun.idle();
    assertTrue(page(reader).contains("科技前沿：关于开源软件的最新消息"));
    reader.onBackPressed();
    AppRun.idle();
    assertTrue(reader.isFinishing());
    // Back finishes the reader with a result intent; its Position extra must be 2, with -1 read
    // when it is missing.
    assertEquals(2, Shadows.shadowOf(reader).getResultIntent().getIntExtra("Position", -1));
  }

  @Test public void fontSizeAndNightModeApplyAndPersist() throws Exception {
    AppRun.backend();
    Activity reader = openReader("科技前沿", "科技前沿：关于芯片的最新消息");
    AppRun.view(reader, R.id.more_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.menu_adjust_font_bright).performClick();
    Dialog font = ShadowDialog.getLatestDialog();
    font.findViewById(R.id.font_bigger).performClick();
    // fontSizeStopsAtItsBounds shows a step of 5, so 45 here is one step up, sent to the page as a
    // setFontSize script URL.
    assertEquals("javascript:setFontSize(45)", Shadows.shadowOf(web(reader)).getLastLoadedUrl());
    font.findViewById(R.id.mode_night).performClick();
    assertEquals("javascript:setScreenMode('night')", Shadows.shadowOf(web(reader)).getLastLoadedUrl());
    AppRun.view(reader, R.id.next_article).performClick();
    // Checked right after next and before idling, the last URL is the night-mode script again, so
    // the mode carries over to the next article.
    assertEquals("javascript:setScreenMode('night')", Shadows.shadowOf(web(reader)).getLastLoadedUrl());
    AppRun.idle();
    assertTrue(page(reader).contains("科技前沿：关于人工智能的最新消息"));
    // Both choices persist: the font size in ConfigPrefs and the mode in ThemeManager.
    assertEquals(45, ConfigPrefs.getCustomFontSize(reader));
    assertFalse(com.peldevo.pad.util.ThemeManager.getInstance().isDayMode());
  }

  @Test public void fontSizeStopsAtItsBounds() throws Exception {
    AppRun.backend();
    Activity reader = openReader("科技前沿", "科技前沿：关于芯片的最新消息");
    // The preference is set straight to 80, where bigger leaves it; at 5, smaller leaves it
    // unchanged and bigger gives 10.
    ConfigPrefs.putConfigIntGlobal("custom_font_size", 80);
    AppRun.view(reader, R.id.more_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.menu_adjust_font_bright).performClick();
    Dialog font = ShadowDialog.getLatestDialog();
    font.findViewById(R.id.font_bigger).performClick();
    assertEquals(80, ConfigPrefs.getCustomFontSize(reader));
    ConfigPrefs.putConfigIntGlobal("custom_font_size", 5);
    font.findViewById(R.id.font_smaller).performClick();
    assertEquals(5, ConfigPrefs.getCustomFontSize(reader));
    font.findViewById(R.id.font_bigger).performClick();
    assertEquals(10, ConfigPrefs.getCustomFontSize(reader));
  }

  @Test public void imageLinkAndVideoOpenTheirScreens() throws Exception {
    com.peldevo.backend.Backend backend = AppRun.backend();
    String img = "http://static.reader.example/img/photo_1.png", gif = "http://static.reader.example/img/move_1.gif";
    String id = backend.store.publish("s1", "科技前沿：图片新闻", "<p>看图</p><img src=\"" + img + "\"/><img src=\"" + gif + "\"/>");
    Activity reader = openReader("科技前沿", "科技前沿：图片新闻");
    xg(reader).viewImages(img);
    Activity images = AppRun.follow();
    assertEquals("XGImageViewActivity", images.getClass().getSimpleName());
    // Each attempt clears the toasts and taps save, until a tap raises no toast at once; the saved
    // message is then awaited separately.
    AppRun.waitUntil("the image shown", () -> {
      org.robolectric.shadows.ShadowToast.reset();
      images.findViewById(R.id.save_btn).performClick();
      return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null;
    });
    AppRun.waitUntil("the image saved", () -> "图片已经保存到您的相册中".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    // Exactly one file lands in the images directory.
    assertEquals(1, new java.io.File(com.peldevo.pad.base.AppStorage.getImagesDir(reader)).list().length);
    images.findViewById(R.id.zoom_in_btn).performClick();
    android.support.v4.view.ViewPager pages = AppRun.view(images, R.id.image_list);
    // One zoom_in tap scales the shown image, the second child of the pager's first page, to 1.25.
    assertEquals(1.25f, ((ViewGroup) pages.getChildAt(0)).getChildAt(1).getScaleX(), 0.001f);
    xg(reader).viewImages(gif);
    Activity moving = AppRun.follow();
    assertEquals("GifViewActivity", moving.getClass().getSimpleName());
    // A gif opens GifViewActivity with its URL in the gifImage extra, not the image pager.
    assertEquals(gif, moving.getIntent().getStringExtra("gifImage"));
    xg(reader).jumpUrl("http://www.news.example/page.html", "0");
    Activity browser = AppRun.follow();
    assertEquals("ItemBrowserActivity", browser.getClass().getSimpleName());
    assertEquals("http://www.news.example/page.html", Shadows.shadowOf((WebView) AppRun.view(browser, R.id.item_browser)).getLastLoadedUrl());
    // The bridge gets the article's page URL; the player's URI is polled until the mp4 URL built
    // from the same section and id appears.
    xg(reader).video("http://www.news.example/s1/" + id + ".html");
    Activity video = AppRun.follow();
    assertEquals("XGVideoShowActivity", video.getClass().getSimpleName());
    android.widget.VideoView player = AppRun.view(video, R.id.content);
    AppRun.waitUntil("the parsed video", () -> ("http://static.reader.example/video/s1/" + id + ".mp4").equals(Shadows.shadowOf(player).getVideoURIString()));
  }

  @Test public void likeReachesTheServerAndRecommendationsShow() throws Exception {
    com.peldevo.backend.Backend backend = AppRun.backend();
    String id = backend.store.publish("s1", "科技前沿：值得一赞的消息", "<p>赞</p>");
    Activity reader = openReader("科技前沿", "科技前沿：值得一赞的消息");
    xg(reader).topIt();
    // The like is read back from the JSON text of the article in backend.store.itemsById.
    AppRun.waitUntil("the like on the server", () -> ((java.util.Map<?, ?>) backend.store.itemsById).get(id).toString().contains("\"likeNum\":1"));
    // After loadFinish, the wait is for a setRecommendArticleContent script URL that names another
    // article of the section.
    xg(reader).loadFinish();
    AppRun.waitUntil("the recommendations", () -> String.valueOf(Shadows.shadowOf(web(reader)).getLastLoadedUrl())
        .startsWith("javascript:setRecommendArticleContent('") && Shadows.shadowOf(web(reader)).getLastLoadedUrl().contains("科技前沿：关于芯片的最新消息"));
  }

  @Test public void smartBarPhonesReadInTheirOwnScreen() throws Exception {
    // With Robolectric's device set to mx2, the reader opens as MX2DetailActivity, where next is a
    // menu item.
    org.robolectric.shadows.ShadowBuild.setDevice("mx2");
    AppRun.backend();
    Activity reader = openReader("科技前沿", "科技前沿：关于人工智能的最新消息");
    assertEquals("MX2DetailActivity", reader.getClass().getSimpleName());
    assertTrue(page(reader).contains("科技前沿：关于人工智能的最新消息"));
    Shadows.shadowOf(reader).clickMenuItem(R.id.menu_next);
    AppRun.idle();
    assertTrue(page(reader).contains("科技前沿：关于开源软件的最新消息"));
  }

  @Test public void fullScreenAndBrightnessStayForTheNextArticle() throws Exception {
    AppRun.backend();
    Activity reader = openReader("科技前沿", "科技前沿：关于芯片的最新消息");
    AppRun.view(reader, R.id.more_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.menu_fullscreen).performClick();
    AppRun.view(reader, R.id.more_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.menu_adjust_font_bright).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.system_bright).performClick();
    android.widget.SeekBar bright = ShadowDialog.getLatestDialog().findViewById(R.id.bright_adjust);
    assertTrue(bright.isEnabled());
    // Progress 30 gives a window brightness of 0.4 once tracking stops, and the next reader opens
    // with the same value.
    bright.setProgress(30);
    Shadows.shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
    assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    reader.finish();
    Activity next = openReader("科技前沿", "科技前沿：关于人工智能的最新消息");
    assertEquals(0.4f, next.getWindow().getAttributes().screenBrightness, 0.001f);
    // Full screen also carries over, hiding the banner until btn_exit_fullscreen brings it back.
    assertEquals(View.GONE, AppRun.view(next, R.id.detail_banner_content).getVisibility());
    org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    AppRun.view(next, R.id.btn_exit_fullscreen).performClick();
    assertEquals(View.VISIBLE, AppRun.view(next, R.id.detail_banner_content).getVisibility());
  }

  @Test public void swipingPastTheLastArticleLoadsOlderOnes() throws Exception {
    com.peldevo.backend.Backend backend = AppRun.backend();
    for (int i = 1; i <= 20; i++) {
      backend.store.publish("s1", "旧闻" + i, "", backend.store.now() - 86400L * i);
    }
    Activity reader = openReader("科技前沿", "科技前沿：关于芯片的最新消息");
    android.support.v4.view.ViewPager pager = AppRun.view(reader, R.id.paged_view);
    // Each attempt swipes to the next article unless 旧闻20, the oldest, is already shown; swiping
    // past the last loaded article loads older ones.
    AppRun.waitUntil("the oldest article", () -> {
      if (!page(reader).contains("旧闻20")) ItemGridTest.swipeLeft(pager);
      return page(reader).contains("旧闻20");
    });
  }

  @Test public void withVerticalPagingAPullUpOpensTheNextArticle() throws Exception {
    AppRun.backend();
    // page_direction 1 selects vertical paging, where the current page wraps its web view in a
    // PullToRefreshWebView.
    ConfigPrefs.putConfigString("page_direction", "1", AppRun.app());
    Activity reader = openReader("科技前沿", "科技前沿：关于人工智能的最新消息");
    View pull = ((ViewGroup) ((DetailActivity) reader).getCurrentView()).getChildAt(0);
    assertEquals("PullToRefreshWebView", pull.getClass().getSimpleName());
    // An upward drag pulls at the bottom; drag returns false, so the wait repeats it until the
    // next article's HTML is loaded.
    AppRun.waitUntil("the next article", () -> page(reader).contains("科技前沿：关于开源软件的最新消息") || ItemListTest.drag(pull, -300));
  }
}
