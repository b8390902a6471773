/*
 * Checks three rules the reading screens rely on, each without starting a screen. The page helper
 * turns bare times into items through StatusApi.parseItem and wraps them in a SectionData. One
 * test reads the paging cursors off that data, and another feeds it to PageLayoutManager.paginate.
 * The third writes a file where ImageCache keeps one URL's image and runs
 * ArticleHelper.replaceImageUrls over HTML that holds both a cached and an uncached URL.
 */
package com.peldevo.pad.reading;

import static org.junit.Assert.*;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.activity.ArticleHelper;
import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.PageLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The rules the reading screens rest on: paging cursors, box layouts, cached images. */
@RunWith(PadTestRunner.class)
public class ReadingRulesTest {

  /**
   * Gives each item the id "id"+t and the next value "n"+t, so every cursor shows which field it
   * came from. Items keep the order of the times, so passing newest first puts the newest item at
   * index 0.
   */
  private static SectionData page(SectionType type, long... times) throws Exception {
    List<Item> items = new ArrayList<>();
    for (long t : times) {
      JSONObject o = new JSONObject().put("id", "id" + t).put("time", t).put("title", "t" + t).put("next", "n" + t);
      items.add(StatusApi.parseItem("s", type, o, AppRun.app()));
    }
    SectionData data = new SectionData();
    data.setSectionType(type);
    data.setItems(items);
    return data;
  }

  /**
   * With times 300, 200, 100, the since cursor comes from the first item and the max cursor from
   * the last. NORMAL gives their ids ("id300", "id100"), HOT_SECTION gives their times as strings
   * ("300", "100"), and RENREN's max cursor is the last item's next value ("n100").
   */
  @Test public void cursorsAreIdsTimesOrNextPerSectionType() throws Exception {
    SectionData normal = page(SectionType.NORMAL, 300, 200, 100);
    assertEquals("id300", normal.getSinceId());
    assertEquals("id100", normal.getMaxId());
    SectionData hot = page(SectionType.HOT_SECTION, 300, 200, 100);
    assertEquals("300", hot.getSinceId());
    assertEquals("100", hot.getMaxId());
    assertEquals("n100", page(SectionType.RENREN, 300, 100).getMaxId());
  }

  /**
   * The xlarge-land qualifier selects the pad layout, which is the one that pages into boxes.
   */
  @Test @Config(qualifiers = "xlarge-land")
  public void pagesCloseAtSevenBoxesOrAFullScoreAndDropAShortTail() throws Exception {
    // There are 17 items, counting down from 1000. Two full pages of 7 take 14 of them, and the
    // short tail of 3 gets no page of its own.
    long[] times = new long[17];
    for (int i = 0; i < times.length; i++) times[i] = 1000 - i;
    SectionData data = page(SectionType.NORMAL, times);
    data.setSectionId("s1");
    // The result is a raw HashMap keyed by page index from 0, so each page is fetched with get(0),
    // get(1) and then cast.
    HashMap pages = PageLayoutManager.getInstance().paginate(data);
    assertEquals(2, pages.size());
    assertEquals(7, ((List) pages.get(0)).size());
    assertEquals(7, ((List) pages.get(1)).size());
    // Pagination must also give every item on a page the box it is laid out in.
    for (Object o : (List) pages.get(0)) assertNotNull(((Item) o).getBox());
  }

  /**
   * Only the first URL gets a cache file, so the two img tags show both branches of the
   * replacement.
   */
  @Test public void cachedImagesAreReadFromTheProvider() throws Exception {
    String cached = "http://static.reader.example/img/a.png", other = "http://static.reader.example/img/b.png";
    File f = ImageCache.getInstance().getCacheFile(cached);
    // The cache directory may not exist yet in a fresh run, so it is created before the three
    // bytes are written.
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[] {1, 2, 3}); }
    String html = ArticleHelper.replaceImageUrls("<img src=\"" + cached + "\"/><img src=\"" + other + "\"/>", AppRun.app());
    assertTrue(html, html.contains("src=\"content://com.peldevo.pad.image/"));
    assertFalse(html, html.contains(cached));
    assertTrue(html, html.contains(other));
  }
}
