/*
 * Pins an article image to Huaban the way a person would. The reader's page script reports a
 * tapped image, which opens the image viewer. From there the test switches Huaban on and shares,
 * signs in on the login screen that follows, and types a caption in the pin composer. The
 * backend's "huaban/pins" record must hold both the caption and the tapped image's URL.
 */
package com.peldevo.pad.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.activity.JavaScriptInterface;
import com.peldevo.pad.util.ContentUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** Job: pin an article image to Huaban from the image viewer (HuaBanLoginActivity, HuaBanShareActivity). */
@RunWith(PadTestRunner.class)
public class HuabanTest {

  @Test public void signsInToHuabanAndPinsTheImage() throws Exception {
    Backend backend = AppRun.backend();
    DetailActivity reader = (DetailActivity) Sharing.reader(AppRun.home());
    // the article page's script tells the app which image was tapped
    WebView page = (WebView) Sharing.find(reader.getCurrentView(), v -> v instanceof WebView);
    // The first image URL found in the article's HTML is the one the test pretends was tapped.
    String image = (String) ContentUtils.extractImageUrls(reader.getItem().getArticleContent()).get(0);
    ((JavaScriptInterface) Shadows.shadowOf(page).getJavascriptInterface("XG")).viewImages(image);
    // viewImages opens the image viewer for that URL, and follow takes it as the current screen.
    Activity viewer = AppRun.follow();
    Sharing.turnOn(viewer, "花瓣网");
    Sharing.share(viewer, "花瓣网");
    // Since no Huaban account is signed in, sharing opens the login screen before the composer.
    Activity login = AppRun.follow();
    ((EditText) AppRun.view(login, R.id.enter_username)).setText("reader@mail.example");
    ((EditText) AppRun.view(login, R.id.enter_password)).setText("pins");
    AppRun.view(login, R.id.enter_ok).performClick();
    Activity pin = AppRun.follow();
    ((EditText) AppRun.view(pin, R.id.tweet_edit_text)).setText("好图");
    AppRun.view(pin, R.id.send).performClick();
    // The post is sent in the background, so the test polls the backend's stored records until one
    // appears.
    AppRun.waitUntil("the pin", () -> !backend.store.records("huaban/pins").isEmpty());
    JSONObject saved = Sharing.records(backend, "huaban/pins").get(0);
    assertEquals("好图", saved.getString("raw_text"));
    // img_url must be the tapped image itself, not the article link.
    assertEquals(image, saved.getString("img_url"));
  }
}
