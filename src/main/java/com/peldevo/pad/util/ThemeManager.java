/*
 * Resolves resource ids for the day or night theme and applies the result to views. The single
 * instance reads the saved theme name on first use, and setTheme updates both name fields and
 * saves the choice. Every lookup goes through getThemedResId, which finds a resource's night_ twin
 * by name, so only resources that have such a twin change at night. The Activity overloads look
 * the view up by id and pass it to the same private apply, so a missing view is skipped without
 * error.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;

/**
 * Day/night skin manager. The theme ("default_theme" or "night_theme") is kept in ConfigPrefs under
 * "theme"; in the night theme every resource is replaced by its "night_" twin of the same type when
 * res defines one. The many apply/set methods below are one operation under the names the screens
 * call: the themed resource goes to the slot the view uses (colour to a TextView's text, divider to
 * a list, image to an ImageView showing one, foreground to a FrameLayout, else background).
 */
public final class ThemeManager {
	/**
	 * Created lazily in getInstance; it takes its Resources from App, so App must exist before the
	 * first call.
	 */
	private static ThemeManager instance;

	/** Current theme name; both fields hold the same value. */
	public String theme;
	public String themeName;

	private final Resources res;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	private ThemeManager() {
		res = App.getInstance().getResources();
		// The preference is read only here; after that the two fields are what every check uses,
		// and only setTheme changes them.
		theme = themeName = ConfigPrefs.getStringWithDefault("theme", "default_theme", App.getInstance());
	}

	public void setTheme(String name) {
		// The fields change before the save, so views themed right after this call already get the
		// new theme.
		theme = themeName = name;
		ConfigPrefs.putConfigString("theme", name, App.getInstance());
	}

	public boolean isNightMode() {
		// Any name other than exactly "night_theme", null included, counts as day.
		return "night_theme".equals(theme);
	}

	public boolean isDarkTheme() { return isNightMode(); }
	public boolean isDayMode() { return !isNightMode(); }
	public boolean isDayTheme() { return !isNightMode(); }
	public boolean isDefaultTheme() { return !isNightMode(); }
	public boolean isLightTheme() { return !isNightMode(); }

	/** The resource id to use in the current theme: the "night_" twin at night, else resId itself. */
	public int getThemedResId(int resId) {
		// Zero means no resource and is passed back unchanged, so callers can pass 0 through.
		if (resId == 0 || !isNightMode()) {
			return resId;
		}
		try {
			// Example: at night a drawable entry named bg_card is looked up as drawable
			// night_bg_card in the same package; getIdentifier returns 0 when there is none, and
			// the original id is then kept.
			int id = res.getIdentifier("night_" + res.getResourceEntryName(resId),
					res.getResourceTypeName(resId), res.getResourcePackageName(resId));
			return id != 0 ? id : resId;
		} catch (Resources.NotFoundException e) {
			return resId;
		}
	}

	public int getThemedResource(int resId) { return getThemedResId(resId); }
	public int resolveColor(int resId) { return getThemedResId(resId); }
	public int resolveColorRes(int resId) { return getThemedResId(resId); }

	public Drawable getDrawable(int resId) { return res.getDrawable(getThemedResId(resId)); }
	public Drawable getThemeDrawable(int resId) { return getDrawable(resId); }
	public Drawable getThemedDrawable(int resId) { return getDrawable(resId); }

	/**
	 * Returns the resolved colour value, whereas resolveColor and resolveColorRes return only the
	 * themed id.
	 */
	public int getColor(int resId) { return res.getColor(getThemedResId(resId)); }
	public int getThemedColor(int resId) { return getColor(resId); }

	/** Themed id of the drawable named name (0 when res has none). */
	public int getDrawableId(String name) {
		// getIdentifier gives 0 for an unknown name, and getThemedResId passes 0 through, so an
		// unknown name yields 0.
		return getThemedResId(res.getIdentifier(name, "drawable", App.getInstance().getPackageName()));
	}

	public int resourceIdFor(String name) { return getDrawableId(name); }
	public int resolveDrawableId(String name) { return getDrawableId(name); }

	/**
	 * Picks the slot that receives the resource from the view's class and the resource's type and
	 * name; a null view or zero id does nothing.
	 */
	private void apply(View view, int resId) {
		if (view == null || resId == 0) {
			return;
		}
		int id = getThemedResId(resId);
		// Name and type come from the day id, not the themed one, so the night twin always gets
		// the same slot; for example an entry named list_divider acts as a divider in both themes.
		String name = res.getResourceEntryName(resId);
		// Tests run in order and the first match wins: colour on a TextView (Buttons included)
		// sets the text colour, a name containing divider or line sets a ListView's divider, an
		// ImageView gets its image if it already shows one or has no background, a FrameLayout
		// gets its foreground if it has one or the name contains fore or frame.
		if ("color".equals(res.getResourceTypeName(resId)) && view instanceof TextView) {
			((TextView) view).setTextColor(res.getColorStateList(id));
		} else if (view instanceof ListView && (name.contains("divider") || name.contains("line"))) {
			((ListView) view).setDivider(res.getDrawable(id));
		} else if (view instanceof ImageView
				&& (((ImageView) view).getDrawable() != null || view.getBackground() == null)) {
			((ImageView) view).setImageResource(id);
		} else if (view instanceof FrameLayout && (((FrameLayout) view).getForeground() != null
				|| name.contains("fore") || name.contains("frame"))) {
			((FrameLayout) view).setForeground(res.getDrawable(id));
		} else {
			// Everything else, including a colour id on a view that is not a TextView, becomes the
			// background.
			view.setBackgroundResource(id);
		}
	}

	/**
	 * Unlike apply, applyForeground and applyDivider fix the slot by method and expect a non-null
	 * view and a real id.
	 */
	public void applyForeground(FrameLayout view, int resId) {
		view.setForeground(getDrawable(resId));
	}

	public void applyDivider(ListView view, int resId) {
		view.setDivider(getDrawable(resId));
	}

	public void setListDivider(ListView view, int resId) { applyDivider(view, resId); }

	/**
	 * These names do not force a slot; apply decides from the view and the resource, so for
	 * example applyTextColor on an ImageView sets its image.
	 */
	public void applyBackground(View view, int resId) { apply(view, resId); }
	public void applyBackgroundRes(View view, int resId) { apply(view, resId); }
	public void setBackground(View view, int resId) { apply(view, resId); }
	public void setViewBackground(View view, int resId) { apply(view, resId); }
	public void applyViewBackground(View view, int resId) { apply(view, resId); }
	public void applyStyle(View view, int resId) { apply(view, resId); }
	public void applyImageBackground(View view, int resId) { apply(view, resId); }
	public void applyDrawable(View view, int resId) { apply(view, resId); }
	public void setDrawable(View view, int resId) { apply(view, resId); }
	public void applyImage(View view, int resId) { apply(view, resId); }
	public void setImage(View view, int resId) { apply(view, resId); }
	public void applyImageDrawable(View view, int resId) { apply(view, resId); }
	public void setImageDrawable(View view, int resId) { apply(view, resId); }
	public void applyImageResource(View view, int resId) { apply(view, resId); }
	public void setIcon(View view, int resId) { apply(view, resId); }
	public void applyResource(View view, int resId) { apply(view, resId); }
	public void applyTextColor(View view, int resId) { apply(view, resId); }
	public void applyTextColorResource(View view, int resId) { apply(view, resId); }
	public void setTextColor(View view, int resId) { apply(view, resId); }

	/**
	 * findViewById returns null when the activity has no such view, and apply then does nothing.
	 */
	public void applyBackground(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyBackgroundById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setBackground(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setBackgroundById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setViewBackground(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setThemeBackground(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyLayoutBackgroundById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyAvatarBackgroundById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyResourceById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyDrawable(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyButtonTheme(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyIcon(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyImageById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setImage(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setImageById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setThemeImage(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void applyTextColor(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setTextColor(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setTextColorById(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setViewTextColor(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }
	public void setThemeTextColor(Activity activity, int viewId, int resId) { apply(activity.findViewById(viewId), resId); }

	/** Redraws the grid's rows so they pick up the current theme. */
	public void applyGridTheme(Activity activity, int viewId) {
		// The view under viewId must be an AbsListView or the cast throws; adapters that are not
		// BaseAdapters are left alone.
		AbsListView grid = (AbsListView) activity.findViewById(viewId);
		if (grid != null && grid.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		}
	}

	/** Themes the activity's window background. */
	public void applyActivityTheme(Activity activity) {
		// Goes through getDrawable, so at night night_common_background is used when res defines
		// it.
		activity.getWindow().setBackgroundDrawable(getDrawable(R.drawable.common_background));
	}
}
