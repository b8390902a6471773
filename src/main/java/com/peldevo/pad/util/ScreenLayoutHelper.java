/*
 * Works out pixel sizes for a paged section grid, popups, dialogs, side panels and a share panel,
 * choosing among fixed values, fractions of DeviceUtil's physical width or height, and resource
 * dimensions according to DeviceUtil.getScreenType() and the orientation. The paging helpers share
 * one column count, 6 on NORMAL screens and 8 otherwise, and size pages against SectionManager's
 * section list. saveGridDimensions computes grid item sizes and column counts for both
 * orientations and stores them in ConfigPrefs under fixed keys, which the item-size and column
 * getters read back with a default of 0. initScreenDimensions makes sure screen metrics are saved
 * before it recomputes and stores those grid values.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.ScreenSize;

public final class ScreenLayoutHelper {

	private static int getColumnCount() {
		// 列数
		if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
			// Every paging helper below divides or multiplies by this value, so changing it moves
			// items between pages.
			return 6;
		} else {
			return 8;
		}
	}


	
	public static int getGridWidth(int cellWidth) {
		// Grid width is columns times cell width, e.g. 8 columns of 100 px give 800.
		int gridWidth = getColumnCount() * cellWidth;
		return gridWidth;
	}


	public static int getMaxItemCount(int maxPageIndex) {
		int columnCount = getColumnCount();
		// (maxPageIndex + 1) full rows of items, e.g. with 6 columns and maxPageIndex 2 this is
		// 18, then capped at the number of sections, so 10 sections give 10.
		int itemCount = maxPageIndex * columnCount + columnCount + 0;
		int sectionCount = SectionManager.getInstance().getSections().size();
		return itemCount <= sectionCount ? itemCount : sectionCount;
	}

	public static int getPageIndex(int position) {
		// Integer division puts position 13 with 6 columns on page 2, which is zero-based.
		int currentPageIndex = position / getColumnCount();
		return currentPageIndex;
	}

	public static int getPageCount() {
		int pageCount = 1;
		// One slot is added on top of the sections before paging.
		int sectionCount = SectionManager.getInstance().getSections().size() + 1;
		int columnCount = getColumnCount();
		if (sectionCount > 0) {
			// Ceiling division: 11 sections plus 1 with 6 columns gives 12 / 6 = 2 pages, while 12
			// sections give 13, so 2 plus 1 for the remainder = 3 pages.
			pageCount = sectionCount / columnCount;
			if (sectionCount % columnCount != 0) {
				pageCount += 1;
			}
		}
		return pageCount;
	}

	/** FragmentActivity的宽度 **/
	public static int getContentWidth(Activity activity) {
		int defaultSwipeHintHeight = 14;
		int orientation = activity.getResources().getConfiguration().orientation;
		int height;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = DeviceUtil.getPhysicalHeight(activity);
		} else {
			height = DeviceUtil.getPhysicalWidth(activity);
		}
		// The 14-unit swipe hint is scaled by density, e.g. 28 px at density 2.0, and taken from
		// the chosen physical dimension.
		int contentHeight = (int) (Math.round(height) - defaultSwipeHintHeight * DeviceUtil.getDensity());
		return contentHeight;
	}

	/** ViewPager中GridView对应页面的高度 **/
	public static int getPageHeight(Activity activity) {
		int statusHeight = DeviceUtil.getStatusBarHeight(activity);
		int orientation = activity.getResources().getConfiguration().orientation;
		int height;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = DeviceUtil.getPhysicalWidth(activity);
		} else {
			height = DeviceUtil.getPhysicalHeight(activity);
		}
		// The grid item layout is inflated only to read the declared heights of its page control
		// and title banner; those heights must be fixed sizes, because a wrap or match constant
		// would be subtracted as its small negative value.
		View gridView = View.inflate(activity, R.layout.item_grid, null);
		LinearLayout pageControlLayout = (LinearLayout) gridView.findViewById(R.id.page_control_layout);
		RelativeLayout topBanner = (RelativeLayout) gridView.findViewById(R.id.section_title_banner);
		int paddingTop = 5;
		int pageHeight = Math.round(height - pageControlLayout.getLayoutParams().height
				- topBanner.getLayoutParams().height - statusHeight - paddingTop * DeviceUtil.getDensity());
		return pageHeight;
	}
	
	/** popup的高度 **/
	private static int getPopupHeight(Activity activity) {
		int popupHeight;
		int screenHeight = DeviceUtil.getPhysicalHeight(activity);
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			// Below XLARGE the popup is 70% of physical height, e.g. 896 for 1280; XLARGE uses a
			// fixed 660.
			popupHeight = (int) (0.7 * screenHeight);
		} else {
			popupHeight = 660;
		}
		return popupHeight;
	}
	/** popup的宽度 **/
	public static int getPopupWidth(Activity activity) {
		int popupWidth;
		int screenWidth = DeviceUtil.getPhysicalWidth(activity);
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			popupWidth = (int) (0.8 * screenWidth);
		} else {
			popupWidth = 660;
		}
		return popupWidth;
	}
	/** 侧边栏的宽度 **/
	public static int getPanelWidth(Activity activity) {
		int statusHeight = DeviceUtil.getStatusBarHeight(activity);
		int margin = 6;
		int orientation = activity.getResources().getConfiguration().orientation;
		int panelWidth;
		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				// On XLARGE the panel takes 3/5 of physical width in either orientation.
				panelWidth = DeviceUtil.getPhysicalWidth(activity) * 3 / 5;
			} else {
				panelWidth = DeviceUtil.getPhysicalWidth(activity) * 3 / 5;
			}
		} else {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				// In landscape the panel is the width less 90, the status bar and a 6 px margin,
				// e.g. 1280 - 90 - 50 - 6 = 1134 with a 50 px status bar.
				panelWidth = DeviceUtil.getPhysicalWidth(activity) - 90 - statusHeight - margin;
			} else { // 竖屏
				panelWidth = DeviceUtil.getPhysicalHeight(activity) * 2 / 3;
			}
		}
		return panelWidth;		
	}
	/** 分享面板的高度 **/
	public static int getSharePanelHeight(Activity activity) {
		int textSize = activity.getResources().getDimensionPixelSize(R.dimen.share_panel_text_size);
		int padding = 4;
		int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.share_panel_image_size);
		int itemPadding = activity.getResources().getDimensionPixelSize(R.dimen.detail_share_panel_padding);
		int gridSpacing = 4;
		// Two rows, each text + 4 + image + twice the item padding + 4 spacing, e.g. (20 + 4 + 60
		// + 16 + 4) * 2 = 208 with 20, 60 and 8 px resources.
		int sharePannelHeight = (textSize + padding + imageSize + itemPadding * 2 + gridSpacing) * 2;
		return sharePannelHeight;
	}
	/** 对话框宽度 **/
	public static int getDialogWidth(Activity activity) {
		int dialogWidth;
		int orientation = activity.getResources().getConfiguration().orientation;
		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) { // xlarge
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 屏幕横着
				// XLARGE dialogs are 4/5 of physical width in either orientation.
				dialogWidth = (DeviceUtil.getPhysicalWidth(activity) * 4 / 5);
			} else { // 屏幕竖着
				dialogWidth = (DeviceUtil.getPhysicalWidth(activity) * 4 / 5);
			}
		} else {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				// Below XLARGE a landscape dialog takes the physical height and a portrait one the
				// physical width.
				dialogWidth = DeviceUtil.getPhysicalHeight(activity);
			} else { // 竖屏
				dialogWidth = DeviceUtil.getPhysicalWidth(activity);
			}
		}
		return dialogWidth;
	}
	/** 包裹大小 **/
	public static int getWrapSize() {
		return LinearLayout.LayoutParams.WRAP_CONTENT;
	}
	/** 填充父窗口宽度 **/
	public static int getFillWidth(Activity activity) {
		// Stays the FILL_PARENT constant for the layout system except on XLARGE, where a concrete
		// pixel width of 4/5 of the screen is returned.
		int fillWidth = LinearLayout.LayoutParams.FILL_PARENT;
		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
			fillWidth = DeviceUtil.getPhysicalWidth(activity) * 4 / 5;
		}
		return fillWidth;
	}
	
	/** 对话框最大高度 **/
	private static int getDialogMaxHeight(Activity activity) {
		int maxHeight;
		int screenHeight = DeviceUtil.getPhysicalHeight(activity);
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			maxHeight = (int)(0.7 * screenHeight);
		} else {
			maxHeight = 600;
		}
		return maxHeight;
	}

	/** 对话框最大宽度 **/
	private static int getDialogMaxWidth(Activity activity) {
		int maxWidth;
		int screenWidth = DeviceUtil.getPhysicalWidth(activity);
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			maxWidth = (int)(0.7 * screenWidth);
			// The 70% width is capped by the popup height, e.g. width 800 and height 1280 give
			// min(560, 896) = 560.
			if (maxWidth > getPopupHeight(activity)) {
				maxWidth = getPopupHeight(activity);
			}
		} else {
			maxWidth = 550;
		}
		return maxWidth;
	}

	/** 横屏时为对话框最大高度，竖屏时为对话框最大宽度 **/
	public static int getAdaptiveMaxLimit(Activity activity, int orientation) {
		int limit;
		// Landscape returns the dialog's maximum height and portrait its maximum width.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			limit = getDialogMaxHeight(activity);
		} else {
			limit = getDialogMaxWidth(activity);
		}
		return limit;
	}

    /** 对话框内容高度（减去顶部栏高度） **/
	public static int getAdaptiveContentHeight(Activity activity, int orientation) {
		// The pairing is swapped against getAdaptiveMaxLimit: landscape starts from the maximum
		// width, portrait from the maximum height, and both subtract the top banner.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return getDialogMaxWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.top_banner_height);
		} else {
			return getDialogMaxHeight(activity) - activity.getResources().getDimensionPixelSize(R.dimen.top_banner_height);
		}
	}
	
	/** Popupwindow宽度：横屏取popup高度，竖屏取popup宽度 **/
	public static int getAdaptiveWidth(Activity activity, int orientation) {
		int width;
		// Popup height and width swap by orientation; getAdaptiveHeight below uses the opposite
		// pairing.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = getPopupHeight(activity);
		} else {
			width = getPopupWidth(activity);
		}
		return width;
	}

	public static int getAdaptiveHeight(Activity activity, int orientation) {
		int height;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = getPopupWidth(activity);
		} else {
			height = getPopupHeight(activity);
		}
		return height;
	}

	/** 可见的是几行 **/
	public static int getVisibleRowCount(int adapativeContextHeight, int rowHeight, int authorInfoHeight, Activity context) {
		int margin = context.getResources().getDimensionPixelSize(R.dimen.subhead_margin_top);
	    int padding = context.getResources().getDimensionPixelSize(R.dimen.section_box_view_padding);
	    int avatarHeight = context.getResources().getDimensionPixelSize(R.dimen.avatar_layout_size);
	    int gap = 10;
	    // Author info, padding, avatar, top margin and a 10 px gap are removed before counting
	    // rows, e.g. 600 minus 200 of these with 90 px rows leaves 400 / 90 = 4 rows.
	    adapativeContextHeight -= (authorInfoHeight + padding  + avatarHeight + margin + gap);
	    int visibleRowCount = divideNonNegative(adapativeContextHeight, rowHeight);
	    return visibleRowCount;
	}
	
	public static int divideNonNegative(int parameter, int totalHeight) {
		// Integer division truncates toward zero and the clamp turns any negative result into 0
		// rows; a zero divisor throws ArithmeticException.
		int result = parameter / totalHeight;
		if (result < 0) {
	    	result = 0;
	    }
		return result;
	}
	
	public static void applyRightPanelLayout(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			// Below XLARGE the panel spans the full width; on XLARGE it is 80% of width in
			// landscape and the whole width in portrait.
			params.width = WindowManager.LayoutParams.FILL_PARENT;
		} else {
			int screenWidth = DeviceUtil.getPhysicalWidth(activity);
			int orientation = activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				params.width = (int) (0.8 * screenWidth);
			} else {
				params.width = screenWidth;
			}
		}
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		// Height always fills and the window is pinned to the right edge; the edited attributes
		// only take effect through setAttributes.
		window.setGravity(Gravity.RIGHT);
		window.setAttributes(params);
	}
	public static void applyPopupLayout(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
		} else {
			int screenWidth = DeviceUtil.getPhysicalWidth(activity);
			int screenHeight = DeviceUtil.getPhysicalHeight(activity);
			// XLARGE popups use the 0.6 and 0.5 ratios, e.g. 1280 by 800 gives 768 by 400, with a
			// background drawable chosen by ThemeManager's day or night mode.
			params.width = (int) (widthRatio * screenWidth);
			params.height = (int) (heightRatio * screenHeight);
			if(ThemeManager.getInstance().isDayMode()){
				window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.register_enter_popupwindow));
			}else{
				window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.night_register_enter_popupwindow));
			}
		}
		window.setAttributes(params);
	}

	public static int getDefaultSpacing() {
		return widgetSpacing;
	}

    /**
     * Fixed spacing returned by getDefaultSpacing.
     */
    private static int widgetSpacing = 25;
	/** Popupwindow长短比例 **/
    private static double widthRatio = 0.6, heightRatio = 0.5;

    public static int getItemSize() {
        if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
            return 250;
        } else {
            return 420;
        }
    }
    

    private static final String PORTRAIT_GRID_ITEM_HEIGHT = "portraitItemHeight";
    private static final String PORTRAIT_GRID_ITEM_WIDTH = "portraitItemWidth";
    private static final String LAND_GRID_ITEM_HEIGHT = "landItemHeight";
    private static final String LAND_GRID_ITEM_WIDTH = "landItemWidth";
    public static int getPortraitItemHeight(Context context) {
        // Each getter reads a value stored by saveGridDimensions, returning 0 when the key holds
        // nothing.
        return ConfigPrefs.getConfigInt(PORTRAIT_GRID_ITEM_HEIGHT, 0, context);
    }
    public static int getPortraitItemWidth(Context context) {
        return ConfigPrefs.getConfigInt(PORTRAIT_GRID_ITEM_WIDTH, 0, context);
    }
    public static int getLandItemHeight(Context context) {
        return ConfigPrefs.getConfigInt(LAND_GRID_ITEM_HEIGHT, 0, context);
    }
    public static int getLandItemWidth(Context context) {
        return ConfigPrefs.getConfigInt(LAND_GRID_ITEM_WIDTH, 0, context);
    }

    
    private static final String LAND_COLUMN_NUM = "landColumnNum";
    private static final String PORTRAIT_COLUMN_NUM = "portraitColumnNum";
    /**
     * Grid每个item的宽高 Grid每行的item列数和行数
     */
    public static void saveGridDimensions(Context context) {
        // The flag is false on normal screens, which then use row-based heights instead of a 3:4
        // ratio to the item width.
        boolean isPortrait = true; // 横屏时是否判断横屏的item高度
        if (DeviceUtil.isNormalScreen()) { // 简单易用模式下，横屏和竖屏一样
            isPortrait = false;
        }
        int space = 0;
        Resources resource = context.getResources();
        // Item spacing is 0 except on XLARGE, where the spacing_10 resource is used.
        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
            space = resource.getDimensionPixelSize(R.dimen.spacing_10);
        }
        // 横屏 column为4 row to be decided
        int width = getContentAreaWidth(context, Configuration.ORIENTATION_LANDSCAPE); // 4 column
        int height = getContentAreaHeight(context, Configuration.ORIENTATION_LANDSCAPE); // 2 row
        // Four columns share the landscape width less three gaps, e.g. (1260 - 30) / 4 = 307 with
        // a 10 px gap, and a 3:4 height gives 307 * 3 / 4 = 230.
        int itemWidth = (width - space * 3) / 4;
        if (isPortrait) {
            ConfigPrefs.putConfigIntGlobal(LAND_GRID_ITEM_HEIGHT, itemWidth * 3 / 4);
        } else {
            int row = 1;
            // Two rows share the landscape content height less two gaps.
            int itemHeight = (height - space * row - space) / 2;
            ConfigPrefs.putConfigIntGlobal(LAND_GRID_ITEM_HEIGHT, itemHeight);
        }
        ConfigPrefs.putConfigIntGlobal(LAND_GRID_ITEM_WIDTH, itemWidth);
        ConfigPrefs.putConfigIntGlobal(LAND_COLUMN_NUM, 4);

        // 竖屏 column为2 row to be decided
        int w;
        if (isPortrait) {
            w = DeviceUtil.getWidthForOrientation(context,
                    Configuration.ORIENTATION_PORTRAIT)
                    - context.getResources().getDimensionPixelSize(R.dimen.spacing_10) * 2;
        } else {
            w = getContentAreaWidth(context,
                    Configuration.ORIENTATION_PORTRAIT);
        }
        int h;
        if (isPortrait) {
            h = DeviceUtil.getHeightForOrientation(context,
                    Configuration.ORIENTATION_PORTRAIT)
                    - context.getResources().getDimensionPixelSize(R.dimen.top_banner_height);
        } else {
            h = getContentAreaHeight(context,
                    Configuration.ORIENTATION_PORTRAIT);
        }
        // Two columns share the portrait width less one gap.
        int iw = (w - space * 1) / 2;
        if (isPortrait) {
            ConfigPrefs.putConfigIntGlobal(PORTRAIT_GRID_ITEM_HEIGHT, iw * 3 / 4);
        } else {
            int row = 3;
            // Four rows share the portrait content height less four gaps.
            int ih = (h - space * row - space) / 4;
            ConfigPrefs.putConfigIntGlobal(PORTRAIT_GRID_ITEM_HEIGHT, ih);
        }
        ConfigPrefs.putConfigIntGlobal(PORTRAIT_GRID_ITEM_WIDTH, iw);
        ConfigPrefs.putConfigIntGlobal(PORTRAIT_COLUMN_NUM, 2);
    }
    private static int getContentAreaWidth(Context context, int orientation) {
        // Width for the given orientation less spacing_10 on each side.
        int contentAreaWidth = DeviceUtil.getWidthForOrientation(context, orientation);
        int space = context.getResources().getDimensionPixelSize(R.dimen.spacing_10);
        contentAreaWidth = contentAreaWidth - space * 2;
        return contentAreaWidth;
    }
    private static int getContentAreaHeight(Context context, int orientation) {
        int contentAreaHeight = DeviceUtil.getHeightForOrientation(context, orientation);
        int topHeight = context.getResources().getDimensionPixelSize(R.dimen.top_banner_height);
        int bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.home_bottom);
        // Height for the given orientation less the top banner and the bottom bar.
        contentAreaHeight = contentAreaHeight - topHeight - bottomHeight;
        return contentAreaHeight;
    }
    
    public static int getColumnNum(final Context context) {
        int result;
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Returns the stored 4 in landscape or 2 in portrait, or 0 if nothing is stored.
            result = ConfigPrefs.getConfigInt(LAND_COLUMN_NUM, 0, context);
        } else {
            result = ConfigPrefs.getConfigInt(PORTRAIT_COLUMN_NUM, 0, context);
        }
        return result;
    }

    public static void initScreenDimensions(Activity activity) {
        // A status bar height of 0 is the cue to save screen metrics first; grid sizes are
        // recomputed and stored on every call.
        if (DeviceUtil.getStatusBarHeight(activity) == 0) {
            DeviceUtil.saveScreenMetrics(activity);
        }
        saveGridDimensions(activity);
    }
}
