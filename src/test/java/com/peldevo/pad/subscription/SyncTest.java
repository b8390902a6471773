/*
 * Checks that the tag list and the subscription list follow the backend. The first start stores
 * the tags and their version, a sign-in sends the list, a later start merges an entry another
 * device added, and a change sent afterwards replaces the server's list. A second test follows the
 * stored articles of a section whose id holds slashes and colons.
 */
package com.peldevo.pad.subscription;

import static com.peldevo.pad.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.peldevo.backend.Backend;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The tag list and the section list kept in step with the server: at the start and after signing in. */
@RunWith(PadTestRunner.class)
public class SyncTest {

  @Test public void startTakesTheTagsAndMergesTheServersListThenSendsItsVersionBack() throws Exception {
    Backend backend = backend();
    Activity home = home();
    // The wait ends once ConfigPrefs holds "3" under section_version; by then five tags must be
    // stored.
    waitUntil("the tag list", () -> "3".equals(ConfigPrefs.getConfigString("section_version", app())));
    assertEquals(5, AppStorage.loadSectionTags().size());
    signIn(home, "reader", "secret");
    String stored = backend.store.userField("reader", "sections", null);
    assertTrue(stored, stored.contains("\"s1\""));
    // another device adds a section meanwhile
    backend.store.userField("reader", "sections", stored.replaceFirst("\\]$", ",{\"sectionid\":\"s6\",\"sectiontype\":0}]"));

    home.finish();
    // The App's tag list is cleared, so the wait below sees it filled again by the new start.
    App.getInstance().setSectionTagList(null);
    home = home();
    // the server answers "ok" for the version it sent: the stored tags stay the app's list
    waitUntil("the tag list", () -> App.getInstance().getSectionTagList() != null);
    assertEquals(5, App.getInstance().getSectionTagList().size());
    Sub.runServices();
    assertTrue(SectionManager.getInstance().containsSection("s6", SectionType.NORMAL));
    assertTrue(SectionManager.getInstance().containsSection("s1", SectionType.NORMAL));
    waitForText(home, "篮球快报");
    assertEquals(5, AppStorage.loadSectionTags().size());

    // the version the merge brought back makes the next list the server's own
    SectionManager.getInstance().removeSectionById("s1");
    ActivityNavigator.startUpdate(app());
    Sub.runServices();
    stored = backend.store.userField("reader", "sections", null);
    assertFalse(stored, stored.contains("\"s1\""));
    assertTrue(stored, stored.contains("\"s6\""));
  }

  @Test public void sectionDataOfIdsWithSlashesAndColonsIsFoundAndRemovedWithTheSection() throws Exception {
    backend();
    home();
    Section feed = new Section();
    feed.setId("http://feeds.example/news:tech");
    feed.setTitle("RSS");
    feed.setSectionType(SectionType.NORMAL);
    SectionManager.getInstance().addSection(feed);
    SectionData data = AppStorage.loadSectionData(feed.getId(), 0, app());
    data.setItems(new ArrayList<>(java.util.List.of(new com.peldevo.pad.model.Item())));
    AppStorage.saveSectionData(feed.getId(), data);
    File file = new File(AppStorage.getSectionDataDir(app()) + "http$$$feeds.example$news$tech&0.dat");
    assertTrue(file.exists());
    assertEquals(1, AppStorage.loadSectionData(feed.getId(), 0, app()).getItems().size());
    // The section is still subscribed, so the stale-file sweep must leave its data.
    AppStorage.removeStaleSectionFiles();
    assertTrue(file.exists());
    SectionManager.getInstance().removeSection(feed);
    // The file's removal is waited for rather than asserted at once.
    waitUntil("the data removed", () -> !file.exists());
  }
}
