/*
 * Holds, as a lazily created singleton, the ordered list of the user's subscribed sections. A
 * parallel set of "typeValue-id" keys answers membership checks without scanning the list. Each
 * change to the list or its order starts a SectionSyncTask to write the list in the background.
 * Adding, removing and moving sections also set the "section_to_sync" preference. Most public
 * methods synchronize on the instance. The sync task reads the package-private fields directly
 * when it runs.
 */
package com.peldevo.pad.api;

import android.content.Context;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.offlinedownload.DownloadItem;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.FileUtil;
import com.peldevo.pad.util.SectionAuth;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 栏目列表管理，封装了栏目列表相关的增删改查业务
 */
public final class SectionManager {
	private static SectionManager instance = null;

	/**
	 * An untyped list of Section objects. Every change to it must keep sectionKeys in step, or
	 * containsSection gives stale answers.
	 */
	ArrayList sections;

	Context context;

	private HashSet sectionKeys;
	
	/**
	 * The article tags loaded from myarticle_tag.dat. It stays an empty list when that file yields
	 * null.
	 */
	public ArrayList allSections = new ArrayList();

	/**
	 * The first call reads the section list and tag file from storage. It also clears each
	 * section's updating flag, so no section appears to be refreshing after a restart.
	 */
	public synchronized static SectionManager getInstance() {
		if (instance == null) {
			instance = new SectionManager();

			instance.context = App.getInstance().getApplicationContext();
			if (instance.executor == null) {
				instance.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
			}
			instance.sections = AppStorage.loadSectionsOrEmpty(instance.context);
			instance.rebuildKeys();
			// the article tags the user chose in the tab manager (AppStorage.saveMyArticleTags)
			final ArrayList myTags = (ArrayList) FileUtil.loadObject(AppStorage.getBaseDir(instance.context) + "myarticle_tag.dat");
			if (myTags != null) {
				instance.allSections = myTags;
			}
			for (final Section section : (ArrayList<Section>) instance.sections) {
				section.setUpdating(false);
			}
		}
		return instance;
	}

	/**
	 * After release, the next getInstance builds a new manager and loads everything from storage
	 * again.
	 */
	public synchronized static void release() {
		if (instance != null) {
			instance = null;
		}
	}
	
	ThreadPoolExecutor executor;
	
	private SectionManager() {

	}

	/**
	 * Both copy methods return a new list whose elements are the same Section objects, so changes
	 * to a section are seen by the manager.
	 */
	public synchronized ArrayList getSections() {
		if (sections == null) {
			return new ArrayList();
		}
		else {
			return new ArrayList(sections);
		}
	}
	
	public synchronized ArrayList copySections() {
		ArrayList copiedSections;
		if (sections != null) {
			copiedSections = new ArrayList();
			for (final Section section : (ArrayList<Section>) sections) {

				copiedSections.add(section);
			}
		}
		else {
			copiedSections = new ArrayList();
		}

		return copiedSections;
	}

	public synchronized boolean isEmpty() {
		return (sections == null || sections.isEmpty()) ? true : false;
	}

	/**
	 * A null argument is stored as an empty list. Keys are rebuilt before the save starts, so
	 * membership checks match the new list at once.
	 */
	public synchronized void setSections(final ArrayList sections) {
		if (sections == null) {
			this.sections = new ArrayList();
		}
		else {
			this.sections = sections;
		}
		rebuildKeys();
		
		saveSections();

	}

	public synchronized void saveSections() {

		final BackgroundTask task = new SectionSyncTask(this);
		task.start();
	}

	/**
	 * Builds three sections, for SINA, QQ and RENREN, whose ids are the current tokens from
	 * SectionAuth. They are returned, not added to the manager.
	 */
	public synchronized ArrayList getDefaultSections() {
		final ArrayList defaultSections = new ArrayList();

		final String sinaToken = SectionAuth.getSinaToken();

		final Section sinaSection = new Section();
		sinaSection.setId(sinaToken);
		sinaSection.setSectionType(SectionType.SINA);
		sinaSection.setTitle(SectionType.SINA.getName());
		sinaSection.setScreenName(SectionAuth.getSinaScreenName());
		sinaSection.setAvatar(SectionAuth.getSinaAvatar());

		defaultSections.add(sinaSection);

		final String qqToken = SectionAuth.getQqToken();

		final Section qqSection = new Section();
		qqSection.setId(qqToken);
		qqSection.setSectionType(SectionType.QQ);
		qqSection.setTitle(SectionType.QQ.getName());
		qqSection.setScreenName(SectionAuth.getQqScreenName());
		qqSection.setAvatar(SectionAuth.getQqAvatar());

		defaultSections.add(qqSection);

		final String renrenToken = SectionAuth.getRenrenToken();

		final Section renrenSection = new Section();
		renrenSection.setId(renrenToken);
		renrenSection.setSectionType(SectionType.RENREN);
		renrenSection.setTitle(SectionType.RENREN.getName());
		renrenSection.setScreenName(SectionAuth.getRenrenScreenName());
		renrenSection.setAvatar(SectionAuth.getRenrenAvatar());

		defaultSections.add(renrenSection);

		return defaultSections;
	}

	/**
	 * Compares each stored section's type value with getOptSectionTypeValue() of the argument, not
	 * with its own value. Returns the first match, or null.
	 */
	public synchronized Section findSection(final SectionType sectionType) {
		final int curValue = sectionType.getOptSectionTypeValue();
		Section section;

		if (sections != null) {
			final Iterator sectionIter = sections.iterator();
			while (true) {

				while (sectionIter.hasNext()) {
					section = (Section) sectionIter.next();
					if (section.getSectionType().getValue() == curValue) {
						return section;
					}
				}

				return null;
			}

		}
		else {
			return null;
		}
	}

	public boolean hasHotSectionFirst() {
		return sections.size() > 0 ? ((Section) sections.get(0)).getSectionType() == SectionType.HOT_SECTION : false;
	}

	/**
	 * Keys have the form "value-id", so type value 7 with id "abc" gives "7-abc". The subsections
	 * of GROUP sections are added as well. The fixed key "200-200" is always present, so
	 * containsSection reports true for id "200" with a type whose value is 200.
	 */
	private void rebuildKeys() {
		if (sectionKeys == null) {
			sectionKeys = new HashSet();
		}
		else {
			sectionKeys.clear();
		}
		
		for (final Section section : (ArrayList<Section>) sections) {
			sectionKeys.add(keyOf(section));
			final SectionType type = section.getSectionType();
			if (type == SectionType.HOT_SECTION) {
				// The hot-section flag is only set here, never cleared. removeSection is where it
				// is turned off.
				App.getInstance().setHasHotSection(true);
			}
			if (type == SectionType.GROUP) {
				if (section.getSubSetionList() != null) {
					for (final Section sub : (ArrayList<Section>) section.getSubSetionList()) {
						sectionKeys.add(keyOf(sub));
					}
				}
			}
			
		}
		
		sectionKeys.add("200-200");
	}

	private static String keyOf(Section section) {
		return makeKey(section.getId(), section.getSectionType());
	}

	/**
	 * With a null type the key is just the id. containsSection never builds such a key, because it
	 * returns false first.
	 */
	private static String makeKey(final String id,
			final SectionType type ) {
		return (type != null) ? new StringBuilder(String.valueOf(type
				.getValue())).append("-").append(id).toString() : id;
	}

	public synchronized boolean containsSection(final String id,
			final SectionType type) {
		return (id != null && type != null) ? (sectionKeys.contains(makeKey(id, type))) : false;
	}
	
	/**
	 * 判断是否有某种类型的订阅
	 */
	public synchronized boolean hasSectionOfType(final SectionType type) {
		boolean has = false;
		final int typeValue = type.value;
		for (final String key : (HashSet<String>) sectionKeys) {
			// The trailing '-' keeps one type value from matching a longer one: "1-" does not
			// match the key "12-x".
			final String prefix = new StringBuilder(String.valueOf(typeValue)).append("-").toString();
			if (key.startsWith(prefix)) {
				has = true;
				break;
			}
		}
		return has;
	}

	
	/**
	 * The group's section id is used both as the new section's id and as its beings id. The
	 * section is flagged for update, so its items are fetched on first load.
	 */
	public void addGroup(final SectionGroup sectionGroup) {
		final Section section = new Section();
		section.setId(sectionGroup.getSectionId());
		section.setAvatar(sectionGroup.getAvatar());
		section.setBeingsId(sectionGroup.getSectionId());
		section.setTitle(sectionGroup.getTitle());
		section.setSectionType(sectionGroup.getSectionType());
		section.setToUpdate(true);
		addSection(section);
	}


	public synchronized void addSection(final Section section) {
		// A section whose type and id key already exists is ignored silently, with no save and no
		// sync flag.
		if (!containsSection(section.getId(), section.getSectionType())) {
			if (section.getSectionType() == SectionType.HOT_SECTION) {
				// A hot section is always placed first, and the other methods rely on that
				// position.
				sections.add(0, section);
				App.getInstance().setHasHotSection(true);
			}
			else {
				sections.add(section);
			}
			sectionKeys.add(keyOf(section));

			saveSections();
			ConfigPrefs.putConfigBoolean("section_to_sync", true, context);

		}
	}

	public synchronized void moveToTop(final Section section) {
		sections.remove(section);
		// Keeps a hot section in first place by putting the moved section right after it.
		if (hasHotSectionFirst()) {
			sections.add(1, section);
		}
		else {
			sections.add(0, section);
		}
		saveSections();
		ConfigPrefs.putConfigBoolean("section_to_sync", true, context);

	}

	/**
	 * The section is added first and removed second, so pastIndex counts positions after the
	 * insert. There is no save, no sync flag and no key change.
	 */
	public void insertSection(final Section section,
			final int index, final int pastIndex) {
		sections.add(index, section);
		sections.remove(pastIndex);

	}
	
	public void removeSectionOfType(final SectionType type) {
		for (final Section section : (ArrayList<Section>) sections) {
			
			if (section.getSectionType() == type) {
				this.removeSection(section);
				// The break ends the for-each right after the removal. Going on iterating the
				// changed ArrayList would throw ConcurrentModificationException. Only the first
				// section of the type is removed.
				break;
			}
		}
	}
	
	public void removeSectionById(final String id) {
		for (final Section section : (ArrayList<Section>) sections) {
			
			// A null id removes nothing.
			if (id != null) {
				if (id.equals(section.getId())) {
					this.removeSection(section);
					break;
				}
			}
			
		}
	}

	public synchronized void removeSection(final Section section) {
		sections.remove(section);
		sectionKeys.remove(keyOf(section));
		// Starts the background deletion of the section's stored item data.
		SectionLoader.saveSectionAsync(section);

		if (sections == null || sections.isEmpty()) {
			ConfigPrefs.putConfigBoolean("section_list_empty_sync_confirm",
					true, context);
		}
		if (section.getSectionType() == SectionType.HOT_SECTION) {
			App.getInstance().setHasHotSection(false);
		}
		saveSections();
		ConfigPrefs.putConfigBoolean("section_to_sync", true, context);
		
	}



	public synchronized void moveSection(final int from,
			final int to) {
		// to is an index into the list after the removal. For example, moving from 0 to 2 in
		// [a,b,c] gives [b,c,a].
		final Section section = (Section) sections.remove(from);
		sections.add(to, section);

		saveSections();
		ConfigPrefs.putConfigBoolean("section_to_sync", true, context);

	}
	
	public static boolean containsTitle(final ArrayList downloadList, final Section newSection) {
		boolean exist = false;
		for (final DownloadItem item : (ArrayList<DownloadItem>) downloadList) {
			// A download whose section has a null title never matches.
			if (item.section.getTitle() != null && item.section.getTitle().equals(newSection.getTitle())) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	
	public int indexOfSection(final String id, final int sectionTypeValue) {
		if (sections.size() > 0) {
			for (int i = 0; i < sections.size(); i++) {
				final Section section = (Section) sections.get(i);
				if (section.getId().equals(id) && section.getSectionType().value == sectionTypeValue) {
					return i;
				}
			}
		}
		// Returns 0 when no section matches.
		return 0;
	}




}
