/*
 * Loads, refreshes, pages and saves the item lists (SectionData) behind each section. Ordinary
 * sections are read from AppStorage and updated through StatusApi. Local and cloud favorite
 * sections are read through FavoriteApi instead. The fetch and refresh paths rebuild the list
 * without ad items and place at most one targeted ad. Every changed list goes through
 * saveSectionData, which repaginates in paged mode and persists only non-complex sections. Several
 * entry points first redirect a PELDEVO ComplexSection with tag id "3" to a new cloud-favorite
 * section.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.data.ItemCacheEntry;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.ComplexSection;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.PageLayoutManager;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.widget.WidgetStateStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新任务业务类
 */
public final class SectionLoader {

	public static SectionData getSectionData(final Section section)
			throws BaseException {
		final App app = App.getInstance();
		Section section1 = section;
		// A PELDEVO ComplexSection whose tag id is "3" is served through a newly created
		// cloud-favorite section instead of itself.
		if (section.getSectionType() == SectionType.PELDEVO
				&& (section instanceof ComplexSection)) {
			final String type = ((ComplexSection) section).getTagId();
			if ("3".equals(type)) {
				section1 = SectionFactory.createCloudFavorite();
			}
		}

		// sectionData stays null only if section1 is null.
		SectionData sectionData = null;
		if (section1 != null) {

			final SectionType sectionType = section1.getSectionType();
			if (sectionType == SectionType.LOCAL_FAVORITE
					|| sectionType == SectionType.CLOUD_FAVORITE) {
				sectionData = getFavoriteData(section1);
			}
			else {
				// A ComplexSection starts from an empty SectionData instead of storage.
				// saveSectionData never persists complex sections, so there would be nothing
				// stored to load.
				if (section1 instanceof ComplexSection) {
					sectionData = new SectionData();
					sectionData.setSectionId(section1.getId());
					sectionData.setSectionType(section1.getSectionType());
				}
				else {
					sectionData = AppStorage.loadSectionData(section1.getId(),
							section1.getSectionType().getValue(), app);
				}

				// Goes to the network only when nothing is cached. The toUpdate flag is cleared
				// only when that refresh finishes without throwing.
				if (sectionData.getItemCount() == 0) {
					refreshItems(section1, sectionData);
					section1.setToUpdate(false);
				}
			}
		}
		return sectionData;
	}
	
	/**
	 * Unlike getSectionData, always fetches new items after loading the cached data.
	 */
	public static SectionData fetchSectionData(final Section section) {
		final App app = App.getInstance();
		SectionData sectionData = null;
		
		try {
		if (section.getSectionType() == SectionType.LOCAL_FAVORITE
				|| section.getSectionType() == SectionType.CLOUD_FAVORITE) {
			sectionData = getFavoriteData(section);
		}
		else {
			sectionData = AppStorage.loadSectionData(section.getId(),
					section.getSectionType().getValue(),
					app);
			
			final String sinceId = sectionData.getSinceId();
			boolean needFetchMore = false;
			// needFetchMore ends up true only if some ARTICLE item has empty or null content. The
			// break keeps the later assignment to false from overwriting that. Non-article items
			// are ignored.
			if (sectionData != null && sectionData.getItems() != null) {
				for (Item item : sectionData.getItems()) {
					if (item.getItemType() == ItemType.ARTICLE) {

						if (item.getArticleContent() == null || item.getArticleContent().length() == 0) {
							needFetchMore = true;
							break;
						}
						else {
							needFetchMore = false;
						}

					}

				}
			}

			
			// Passing a null sinceId makes fetchItems replace the whole list instead of merging
			// newer items, so articles without content are fetched again.
			fetchItems(section, sectionData, needFetchMore ? null: sinceId);
			section.setToUpdate(false);
		}
		}
		catch (final BaseException e) {
			// fall back to whatever was loaded so far
		}
		return sectionData;
	}

	private static SectionData getFavoriteData(final Section section1)
			throws BaseException {
		SectionData sectionData = new SectionData();
		sectionData.setSectionId(section1.getId());
		sectionData.setSectionType(section1.getSectionType());

		ArrayList<Item> items = null;
		if (section1.getSectionType() == SectionType.LOCAL_FAVORITE) {

			// Local favorites are read from offset 0, which gives only the first batch from the
			// database.
			items = FavoriteApi.getFavoritesFromDb(0);
		}
		else if (section1.getSectionType() == SectionType.CLOUD_FAVORITE) {

			final String userId = section1.getId();

			items = FavoriteApi.getFavoritesFromDb(0);

			// For cloud favorites, the order is: database first; the network when connected or
			// when the database is empty; the database again if the network gives nothing. If all
			// of these are empty, a BaseException is thrown.
			if (NetworkUtil.isNetworkConnected() || items.isEmpty()) {
				items = FavoriteApi.loadFavorites(userId);
			}

			if (items.isEmpty()) {
				items = FavoriteApi.getFavoritesFromDb(0);
			}

			if (items.isEmpty()) {
				throw new BaseException("没有收藏内容！");
			}

		}

		if (items != null && items.size() > 0) {
			sectionData.addItems(items);
			saveSectionData(section1, sectionData);
		}
		return sectionData;
	}

	/**
	 * Returns the number of items fetched from the server, not the size of the stored list. When
	 * nothing new arrives, the existing list is still cleaned, given its ad and saved.
	 */
	private static int fetchItems(final Section section,
			final SectionData sectionData, final String sinceId)
			throws BaseException {
		final App app = App.getInstance();
		final List<Item> items = StatusApi.fetchItems(section, null, sinceId, 25, 0);
		final int size = items.size();
		if (size > 0) {
			// With no sinceId, or for the one section whose id is the literal "1240931", the
			// fetched items replace the list. Otherwise they are merged as new items through
			// addNewItems with 25.
			if (sinceId == null || "1240931".equals(section.getId())) {
				sectionData.setItems(items);
			}
			else {
				sectionData.addNewItems(items, 25);
			}
		}

		if (sectionData.getItems() != null && sectionData.getItemCount() > 0) {
			final List<Item> sectionItems = sectionData.getItems();
			final int iSize = sectionItems.size();
			final List<Item> itemList = new ArrayList<Item>(iSize);

			// Null entries and existing ADS_ARTICLE items are dropped, so repeated fetches never
			// pile up old ads.
			for (int iCounter = 0; iCounter < iSize; iCounter++) {
				final Item temp = sectionItems.get(iCounter);

				if (temp != null) {
					if (temp.getItemType() != ItemType.ADS_ARTICLE) {
						itemList.add(temp);
					}

				}

			}
			
			// Runs while sectionData still holds the merged list from before the ads were removed.
			SectionFactory.updateCoverItem(section, sectionData, size);
			
			final ItemCacheEntry targetAd = Advertisement.getTargetItemAd(sectionData.getSectionId(), sectionData.getSectionType().value);
			if (targetAd != null) {
				// pageCount is 1-based. For example, pageCount 3 inserts the ad at index 2, and
				// only when the cleaned list already has at least 3 items. Otherwise the ad is
				// skipped.
				final int adPosition = targetAd.pageCount - 1;
				if (adPosition >= 0 && adPosition < itemList.size()) {
					itemList.add(adPosition, targetAd.item);
				}
			}

			sectionData.setItems(itemList);
			
			
			
			WidgetStateStore.getInstance(app).onItemsUpdated((ArrayList<Item>) sectionData.getItems());

			saveSectionData(section, sectionData);
		}
		return size;
	}
	
	/**
	 * Does the same cleaning and ad placement as fetchItems on the items already held, without a
	 * network request or a cover update, and then saves.
	 */
	public static void insertAds(final Section section, final SectionData sectionData) {
		final App app = App.getInstance();
		
		if (sectionData.getItems() != null && sectionData.getItemCount() > 0) {

			final List<Item> sectionItems = sectionData.getItems();
			final int iSize = sectionItems.size();
			final List<Item> itemList = new ArrayList<Item>(iSize);

			for (int iCounter = 0; iCounter < iSize; iCounter++) {
				
				final Item temp = sectionItems.get(iCounter);

				if (temp != null) {

					if (temp.getItemType() != ItemType.ADS_ARTICLE) {
						itemList.add(temp);
					}

				}

			}
			
			final ItemCacheEntry targetAd = Advertisement.getTargetItemAd(sectionData.getSectionId(), sectionData.getSectionType().value);
			if (targetAd != null) {
				final int adPosition = targetAd.pageCount - 1;
				if (adPosition >= 0 && adPosition < itemList.size()) {
					itemList.add(adPosition, targetAd.item);
				}
			}
			
			sectionData.setItems(itemList);

			WidgetStateStore.getInstance(app).onItemsUpdated((ArrayList<Item>) sectionData.getItems());
			saveSectionData(section, sectionData);
		}
	}

	public static int refreshItems(final Section section, final SectionData sectionData)
			throws BaseException {
		Section section1 = section;
		if (section.getSectionType() == SectionType.PELDEVO
				&& (section instanceof ComplexSection)) {
			final String type = ((ComplexSection) section).getTagId();
			if ("3".equals(type)) {
				section1 = SectionFactory.createCloudFavorite();
			}
		}

		// For favorites, count is the total item count after the reload. For other sections, it is
		// the number of newly fetched items.
		int count = 0;
		if (section1.getSectionType() == SectionType.LOCAL_FAVORITE
				|| section1.getSectionType() == SectionType.CLOUD_FAVORITE) {

			ArrayList<Item> items = null;
			final SectionType sectionType = section1.getSectionType();
			if (sectionType == SectionType.LOCAL_FAVORITE) {
				items = FavoriteApi.getFavoritesFromDb(0);
			}
			else if (sectionType == SectionType.CLOUD_FAVORITE) {
				items = FavoriteApi.loadFavorites(section1.getId());
			}

			if (items != null) {
				sectionData.setItems(items);
				saveSectionData(section1, sectionData);
			}
			count = sectionData.getItemCount();
		}
		else {
			count = fetchItems(section1, sectionData, sectionData.getSinceId());
		}
		return count;
	}

	public static int loadOlderItems(final Section section, final SectionData sectionData)
			throws BaseException {
		Section section1 = section;
		if (section.getSectionType() == SectionType.PELDEVO
				&& (section instanceof ComplexSection)) {
			final String type = ((ComplexSection) section).getTagId();
			if ("3".equals(type)) {
				section1 = SectionFactory.createCloudFavorite();
			}
		}

		// Fetches the next page past the items already held. Local favorites use the current item
		// count as the database offset. Cloud favorites use maxId. Other sections pass both maxId
		// and the count to StatusApi.
		int count = 0;
		List<Item> items = null;
		final SectionType sectionType = section1.getSectionType();
		if (sectionType == SectionType.LOCAL_FAVORITE) {
			items = FavoriteApi.getFavoritesFromDb(sectionData.getItemCount());
		}
		else if (sectionType == SectionType.CLOUD_FAVORITE) {
			items = FavoriteApi.fetchFavorites(section1.getId(),
					sectionData.getMaxId());
		}
		else {
			final String maxId = sectionData.getMaxId();
			items = StatusApi.fetchItems(section1, maxId,
					null, 25, sectionData.getItemCount());
		}

		if (items.size() != 0) {
			sectionData.addItems(items);
			saveSectionData(section1, sectionData);
		}

		// Returns the number of items appended, which is 0 when the end has been reached.
		count = items.size();

		return count;
	}

	public static void saveSectionData(final Section section,
			final SectionData sectionData) {
		// Pages are recomputed on every save, so they always match the current item list.
		if (DeviceUtil.isPagedMode()) {
			sectionData.setPages(PageLayoutManager.getInstance().paginate(sectionData));
		}

		final String sectionId = section.getId();
		// Complex sections are only repaginated in memory and never written to storage.
		if (!(section instanceof ComplexSection)) {
			AppStorage.saveSectionData(sectionId, sectionData);
		}
	}

	/**
	 * Starts a SectionCacheTask, which deletes the stored data for the section in the background.
	 * The synchronized modifier covers only starting the task.
	 */
	public synchronized static void saveSectionAsync(final Section section) {
		final BackgroundTask task = new SectionCacheTask(section);
		task.start();
	}

	public synchronized static void clearCache() {
		AppStorage.removeStaleSectionFiles();
	}

}
