/*
 * Keeps each widget's item list and current position in memory, keyed by widget id, behind one
 * shared instance. WidgetLoaderThread and onItemsUpdated fill a widget's list, and WidgetProvider
 * pages it with next and previous, then reads the position back for drawing. WidgetImageLoader
 * compares that position before showing an image. Every instance method is synchronized, so paging
 * and list replacement from the loader thread do not interleave. The state lives only as long as
 * the process; clear is the one method that also touches stored preferences.
 */
package com.peldevo.pad.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WidgetStateStore {
	/**
	 * Created by the first getInstance call and kept for the process; the context given then is
	 * reused for every later preference access.
	 */
	private static WidgetStateStore instance = null;
	
	private Context context;
	private HashMap states = new HashMap();
	
	private WidgetStateStore(Context context) {
		this.context = context;
	}
	
	public static synchronized WidgetStateStore getInstance(Context context) {
		if (instance == null) {
			instance = new WidgetStateStore(context);
		}
		
		return instance;
	}
	
	/**
	 * Replaces any earlier state and restarts at position 0. Items must be non-null, since their
	 * size is read. An empty list stores a state that next, previous and getPosition treat as
	 * having no list.
	 */
	public synchronized void setItems(int widgetId, List items) {
		WidgetState state = new WidgetState(this);
		state.position = 0;
		state.count = items.size();
		state.items = items;
		
		states.put(widgetId, state);
	}
	
	/**
	 * Forgets the list and also deletes the widget's stored section keys, so the widget is no
	 * longer reloaded from preferences.
	 */
	public synchronized void clear(int widgetId) {
		states.remove(widgetId);
		
		SharedPreferences settings = context.getSharedPreferences("widgetSave", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("" + widgetId + "_SectionId");
		editor.remove("" + widgetId + "_SectionType");
		TaskExecutor.commit(editor);
	}
	
	/**
	 * Returns 0 when there is no usable list, matching the index a fresh setItems starts at.
	 */
	public synchronized int getPosition(int widgetId) {
		WidgetState state = (WidgetState) states.get(widgetId);
		
		if (state == null || state.count == 0 || state.items == null || state.items.size() == 0) {
			return 0;
		} else {
			return state.position;
		}
	}
	
	/**
	 * Replaces the items of every widget that shows the same section as the
	 * given items and redraws it with the first one.
	 */
	public synchronized void onItemsUpdated(ArrayList items) {
		// Items must be non-empty: the first item identifies the section by id and type, and each
		// widget is matched by its own first item.
		Item newestItem = (Item) items.get(0);
		for (Iterator iterator = states.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			WidgetState state = (WidgetState) entry.getValue();
			
			List itemsInWidget = state.items;
			int widgetId = (Integer) entry.getKey();
			
			if (itemsInWidget != null && itemsInWidget.size() > 0) {
				Item firstInWidget = (Item) itemsInWidget.get(0);
				if (newestItem.getSectionId().equals(firstInWidget.getSectionId())
						&& newestItem.getSectionType().equals(firstInWidget.getSectionType())) {
					// setItems puts under an existing key, which replaces the value without
					// changing the map's structure, so the iteration continues; the lock is
					// re-entrant, so the nested synchronized call does not block.
					setItems(widgetId, items);
					WidgetIntentHelper.refreshWidgetView(context, widgetId, newestItem, 0);
				}
			}
		}
	}
	
	/**
	 * Advances with wrap-around: with 3 items at position 2, the position becomes 0 and item 0 is
	 * returned. Returns null, with the position untouched, when there is no usable list.
	 */
	public synchronized Item next(int widgetId) {
		WidgetState state = (WidgetState) states.get(widgetId);
		Item nextItem;
		if (state == null || state.count == 0 || state.items == null || state.items.size() == 0) {
			nextItem = null;
		} else {
			state.position++;
			if (state.position >= state.items.size()) {
				state.position = 0;
			}
			
			nextItem = (Item) state.items.get(state.position);
		}
		
		return nextItem;
	}
	
	/**
	 * Steps back with wrap-around: with 3 items at position 0, the position moves to 2 and item 2
	 * is returned.
	 */
	public synchronized Item previous(int widgetId) {
		WidgetState state = (WidgetState) states.get(widgetId);
		Item nextItem;
		if (state == null || state.count == 0 || state.items == null || state.items.size() == 0) {
			nextItem = null;
		} else {
			state.position--;
			if (state.position < 0) {
				state.position = state.items.size() - 1;
			}
			
			nextItem = (Item) state.items.get(state.position);
		}
		
		return nextItem;
	}
}
