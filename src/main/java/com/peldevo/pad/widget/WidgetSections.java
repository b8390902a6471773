/*
 * Reads a widget's chosen section from the "widgetSave" preferences and turns it into data.
 * loadSectionItems rebuilds a Section from the stored id and type and loads its saved data from
 * AppStorage. When the network is up, it passes both to SectionLoader.refreshItems before
 * returning the data's items. applyWidgetSection sets the application's current section and
 * section data from the same stored choice.
 */
package com.peldevo.pad.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class WidgetSections {
	public static String getSectionId(Context context, int widgetId) {
		Context c = context;
		SharedPreferences settings = c.getSharedPreferences("widgetSave", 0);
		// Null when the widget has not been configured or its keys were cleared.
		String sectionId = settings.getString("" + widgetId + "_SectionId", null);
		return sectionId;
	}

	public static Integer getSectionType(Context context, int widgetId) {
		Context c = context;
		SharedPreferences settings = c.getSharedPreferences("widgetSave", 0);
		// -1 means no type is stored; WidgetLoaderThread stops when it sees it.
		int sectionTypeInt = settings.getInt("" + widgetId + "_SectionType", -1);
		return sectionTypeInt;
	}

	public static List loadSectionItems(String sectionId, int sectionTypeInt, Context context) {
		List items = null;
		
        SectionType type = SectionType.getSectionType(sectionTypeInt);
        SectionData sd = null;
        Section s = new Section();
        s.setId(sectionId);
        s.setSectionType(type);
        // Any exception from loading or refreshing is dropped. The items then come from whatever
        // sd holds at that point, and null is returned when there is nothing.
        try {
            sd = AppStorage.loadSectionData(sectionId, type.value, context);
            if (NetworkUtil.isNetworkConnected()) {
        		SectionLoader.refreshItems(s, sd);
        		s.setToUpdate(false);
            }
        } catch (Exception ignored) {
        }

		if (sd != null && sd.getItems() != null) {
			items = sd.getItems();
		}

        return items;
	}
	
	/**
	 * 使用Widget提供的频道数据来构建新闻列表
	 */
	public static void applyWidgetSection(Context context, int widgetId, App application) {
		String sectionId = WidgetSections.getSectionId(context, widgetId);
		Integer sectionType = WidgetSections.getSectionType(context, widgetId);

		SectionType type = SectionType.getSectionType(sectionType);
		Section s = null;
		ArrayList listSections = AppStorage.loadSectionsOrEmpty(context);
		boolean hasSectionIdType = false;
		if (listSections != null && listSections.size() != 0) {
			for (Iterator iterator = listSections.iterator(); iterator.hasNext();) {
				// The loop variable is s itself, so after a loop with no match s holds the last
				// section; that is why it is reset to null below.
				s = (Section) iterator.next();
				// Both the stored id and the stored type must match.
				if (sectionId.equals(s.getId()) && s.getSectionType() == type) {
					hasSectionIdType = true;
					break;
				}
			}
		}
		
		if (!hasSectionIdType) {
			s = null;
		}

		// The cached data is loaded even when no stored section matches, so the application may
		// receive data alongside a null section.
		SectionData cachedSectionData = AppStorage.loadSectionData(sectionId, type.getValue(), context);
		application.setCurrentSection(s);
		application.setCurrentSectionData(cachedSectionData);
	}
}
