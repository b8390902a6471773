/*
 * Coloured clickable span that opens a section's item list from an item. A click builds a Section
 * from the item's first section ID, type and label. A BackgroundTask then posts a user lookup and
 * applies the returned id and alive flag to that section. Finally it makes the section App's
 * current section and opens the item list. Nothing happens when the span has no item.
 */
package com.peldevo.widgets;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SectionClickableSpan extends ClickableSpan {

	BaseActivity activity = null;
	private Item item   = null;
	private String label      = null;
	private int    color      = 0;

	public SectionClickableSpan(final BaseActivity activity2, final Item item, final String label, final int color) {
		this.activity = activity2;
		this.item = item;
		this.label = label;
		this.color = color;
	}

	@Override
	public final void onClick(final View widget) {
		if (this.item != null) {
			final Section clickedSection = SectionFactory.createSection(this.item.getFirstSectionId(), this.item.getSectionType(), null, this.label, true);
			new BackgroundTask() {
				@Override
				public final void doTask() {
					try {
						final Section section = clickedSection;
						final SectionType sectionType = section.getSectionType();
						final Map argumentMap = new HashMap();
						// XGNormal sections look up by the account's own ID with type "3"; other
						// sections send their first section ID and optional type value.
						if (sectionType.isXGNormal()) {
							argumentMap.put("sectionid", AccountUtil.getAccountId());
							argumentMap.put("sectiontype", "3");
						}
						else {
							argumentMap.put("sectionid", section.getFirstSectionId());
							argumentMap.put("sectiontype", String.valueOf(sectionType.getOptSectionTypeValue()));
						}
						argumentMap.put("username", section.getScreenName());
						final String result = HttpUtil.httpPostWithRetry("http://api.reader.example/i/user/finduserid.json?key=API_KEY_PLACEHOLDER", argumentMap);
						String id = null;
						if (result != null) {
							try {
								// A reply that is not valid JSON is swallowed, and id stays null.
								final JSONObject jsonObject = new JSONObject(result);
								id = ContentUtils.getNonNullString(jsonObject, "id");
								// A type of "2" in the reply marks the section alive; any other
								// value marks it not alive.
								section.setIsAlive("2".equals(ContentUtils.getNonNullString(jsonObject, "type")));
							}
							catch (final JSONException exception) {
							}
						}
						// Without an id, the section keeps the ID it was created with, and
						// navigation still goes ahead.
						if (id != null) {
							if (section.getSectionType() == SectionType.NORMAL) {
								section.setId(id);
							}
							else {
								// Non-NORMAL sections join both IDs; for example, first section
								// "77" and id "123" give "77$123".
								section.setId(new StringBuilder(String.valueOf(section.getFirstSectionId())).append("$").append(id).toString());
							}
						}
						App.getInstance().setCurrentSection(clickedSection);
						ActivityNavigator.openItemList(SectionClickableSpan.this.activity);
					}
					catch (final BaseException exception) {
						// A BaseException skips both setting the current section and opening the
						// list.
						exception.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public final void updateDrawState(final TextPaint ds) {
		ds.setColor(this.color);
	}
}
