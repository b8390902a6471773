package com.peldevo.pad.api;

import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the section groups for one tag and stores them under that tag id.
 */
public final class SectionListLoader$2 extends BackgroundTask {
	private final String tagId;

	public SectionListLoader$2(String tagId) {
		this.tagId = tagId;
	}

	@Override
	public final void doTask() {
		HashMap postDataItems = new HashMap();
		postDataItems.put("tagid", tagId);

		String response = null;
		try {
			response = HttpUtil.httpPostWithRetry(
					"http://api.newsreader.example/i/subscriber/getsections.json?key=YOUR_API_KEY",
					postDataItems);
			// Parsing and saving run only after the request succeeds, so a failed request saves
			// nothing. An empty response saves an empty list.
			ArrayList sectionGroupList = SectionListLoader
					.parseSectionGroups(response);
			AppStorage.saveSectionGroup(tagId, sectionGroupList);
		} catch (BaseException e) {
			e.printStackTrace();
		}
	}
}
