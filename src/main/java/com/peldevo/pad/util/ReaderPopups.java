/*
 * Builds the reader's popups and bottom dialogs: a generic popup window, a tip popup, the font and
 * brightness dialog and the section share menu. Both dialogs are created through
 * createBottomDialog, which sizes and anchors the window by screen class. They then get themed
 * drawables from the shared ThemeManager and click listeners that dismiss or reconfigure them.
 * applyShareTheme is also called by FontBrightClickListener after a day/night switch, so it must
 * keep working on a dialog view that is already showing.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.activity.ItemsActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.sectioncenter.SubscriptionPreviewActivity;

public final class ReaderPopups {

	/**
	 * Returns an unshown PopupWindow, and the caller positions and shows it. The view gets the
	 * requested width and height as layout params, but the popup itself is sized to width by
	 * MATCH_PARENT height.
	 */
	public static PopupWindow createPopupWindow(final Activity activity, final View view, final int width, final int height) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		view.setLayoutParams(params);
		PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setTouchable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup dismiss it, the standard PopupWindow behaviour.
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		return popupWindow;
	}

	/**
	 * Returns null when inflation yields no view. Otherwise it returns an unshown wrap-content
	 * popup whose background is the titleIcon resource and whose title and description come from
	 * the two string ids.
	 */
	public static PopupWindow createTipsPopup(Activity activity, int titleIcon, int titleId, int descriptionId) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.xg_tips, null);
		if (view != null) {
			view.setBackgroundResource(titleIcon);
			int paddingLeft = view.getPaddingLeft();
			int paddingRight = activity.getResources().getDimensionPixelSize(R.dimen.custom_progress_padding);
			// The left padding grows by the custom_progress_padding dimension on top of the
			// layout's own left padding, while the other sides keep their values.
			paddingLeft += paddingRight;
			view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView description = (TextView) view.findViewById(R.id.description);
			title.setText(titleId);
			description.setText(descriptionId);
			PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			return popupWindow;
		}
		return null;
	}

	/**
	 * Builds, shows and returns the font and brightness dialog for a detail page, logging an
	 * analytics event first.
	 */
	public static Dialog createFontBrightDialog(final DetailActivity activity) {
		FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item,
				R.string.event_detail_click_font_bright);
		final ThemeManager themeResources = ThemeManager.getInstance();
		int width = ScreenLayoutHelper.getDialogWidth(activity);
		ScreenLayoutHelper.getWrapSize();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.seek_dialog_content, null);
		Dialog dialog = ReaderPopups.createBottomDialog(activity, view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView lessBright = (ImageView) view.findViewById(R.id.less_bright);
		SeekBar brightBar = (SeekBar) view.findViewById(R.id.bright_adjust);
		ImageButton systemButton = (ImageButton) view.findViewById(R.id.system_bright);
		float bright = BrightnessHelper.getBrightness(activity);
		// Inverts the listener mapping and truncates to int, so brightness 0.6 gives progress 50.
		brightBar.setProgress((int) ((bright - 0.1) * 100));
		// The stored "system_bright" flag decides the bar's starting enabled state, which
		// applyShareTheme later reads to choose the sync button image.
		if (ConfigPrefs.getConfigFlag("system_bright", activity)) {
			// 关闭seekbar调节
			brightBar.setEnabled(false);
			systemButton.setImageResource(R.drawable.btn_sync_system);
			TaskExecutor.setImageAlpha(lessBright, 150);
		} else {
			// 打开seekbar调节
			brightBar.setEnabled(true);
			systemButton.setImageResource(R.drawable.btn_unsync_system);
			TaskExecutor.setImageAlpha(lessBright, 255);
		}
		// Attached after setProgress, so setting the initial position does not trigger a
		// brightness change.
		brightBar.setOnSeekBarChangeListener(new BrightnessSeekListener(activity));
		FontBrightClickListener clickListener = new FontBrightClickListener(activity, themeResources, view,
				brightBar, systemButton, lessBright);
		view.findViewById(R.id.system_bright).setOnClickListener(clickListener);
		view.findViewById(R.id.mode_day).setOnClickListener(clickListener);
		view.findViewById(R.id.mode_night).setOnClickListener(clickListener);
		// Tweet pages get no font controls: INVISIBLE keeps their space in the layout, and no
		// listener is attached to them.
		if (activity.isTweet()) {
			view.findViewById(R.id.font_smaller).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.font_bigger).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.font_smaller).setOnClickListener(clickListener);
			view.findViewById(R.id.font_bigger).setOnClickListener(clickListener);
		}
		// Must run after the enabled state above is set, because it picks the system button image
		// from seekBar.isEnabled().
		applyShareTheme(view);
		dialog.show();
		return dialog;
	}

	/**
	 * Re-applies the themed background and drawables to a font and brightness dialog view. The
	 * view must contain the bright_adjust seek bar and the font, mode and system_bright image
	 * views.
	 */
	public static void applyShareTheme(View view) {
		ThemeManager themeResources = ThemeManager.getInstance();
		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
			themeResources.setBackground(view, R.drawable.bg_sharechannel_xlarge);
		} else {
			themeResources.setBackground(view, R.drawable.bg_sharechannel);
		}
		themeResources.setImage((ImageView) view.findViewById(R.id.font_smaller), R.drawable.btn_font_smaller);
		themeResources.setImage((ImageView) view.findViewById(R.id.font_bigger), R.drawable.btn_font_bigger);
		themeResources.setImage((ImageView) view.findViewById(R.id.mode_day), R.drawable.btn_switch_day);
		themeResources.setImage((ImageView) view.findViewById(R.id.mode_night), R.drawable.btn_switch_night);

		SeekBar seekBar = (SeekBar) view.findViewById(R.id.bright_adjust);
		// Copies the bounds of the current progress drawable onto its replacement, so a theme swap
		// keeps the bar track at the same size.
		Rect old = seekBar.getProgressDrawable().getBounds();
		// 亮度调节seekbar
		LayerDrawable progressDrawable = (LayerDrawable) themeResources.getDrawable(
				R.drawable.bright_adjust_progress);
		progressDrawable.setBounds(old);
		seekBar.setProgressDrawable(progressDrawable);
		// 亮度调节滑块
		Drawable thumbDrawable = themeResources.getDrawable(R.drawable.btn_bright_adjust);
		seekBar.setThumb(thumbDrawable);
		seekBar.setThumbOffset(0);
		if (seekBar.isEnabled()) {
			themeResources.setImage((ImageView) view.findViewById(R.id.system_bright),
					R.drawable.btn_unsync_system);
		} else {
			themeResources.setImage((ImageView) view.findViewById(R.id.system_bright),
					R.drawable.btn_sync_system);
		}
	}

	/**
	 * Returns an unshown dialog with the content view attached, and on normal screens it spans the
	 * full width at the bottom centre. On other screens the content width comes from the screen
	 * width value: from 1200 to 1600 it uses half (1280 gives 640), above 1600 a third (1920 gives
	 * 640), and below 1200 the width argument.
	 */
	public static Dialog createBottomDialog(Activity activity, View contentView, int width, int height) {
		Dialog dialog;
		float density = DeviceUtil.getScreenWidth();
		if (!DeviceUtil.isNormalScreen()) {
			dialog = new Dialog(activity, R.style.xlarge_popup_dialog);
			if (density >= 1200 && density <= 1600) {
				dialog.setContentView(contentView, new ViewGroup.LayoutParams((int) (density / 2), height));
			} else if (density > 1600) {
				dialog.setContentView(contentView, new ViewGroup.LayoutParams((int) (density / 3), height));
			} else {
				dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, height));
			}
		} else {
			dialog = new Dialog(activity, R.style.popup_dialog);
			dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, height));
		}
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		// Non-normal screens anchor the window at the bottom right, lifted by the
		// detail_mobile_banner_height dimension.
		if (!DeviceUtil.isNormalScreen()) {
			int offset = activity.getResources().getDimensionPixelOffset(R.dimen.detail_mobile_banner_height);
			params.y = offset;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		} else {
			params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		window.setAttributes(params);
		// Touching outside the window cancels the dialog.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Builds and shows the share and actions menu for a section, then wires every row to one
	 * SectionShareClickListener.
	 */
	public static void showSectionShareMenu(BaseActivity activity, Section section) {
		int width = ScreenLayoutHelper.getDialogWidth(activity);
		ScreenLayoutHelper.getWrapSize();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.popup_section_share, null);
		TextView sendToDesk = (TextView) view.findViewById(R.id.send_to_desk);
		// The send-to-desktop label reflects whether the section is already among the saved
		// sections.
		if (SectionManager.getInstance().containsSection(section.getId(), section.getSectionType())) {
			sendToDesk.setText(R.string.sent_to_desktop);
		} else {
			sendToDesk.setText(R.string.add_sent_to_desktop);
		}
		// Inside the subscription preview the preview and score rows are hidden, leaving the
		// share, send-to-desktop and cancel rows.
		if (activity instanceof SubscriptionPreviewActivity) {
			view.findViewById(R.id.section_preview_layout).setVisibility(View.GONE);
			view.findViewById(R.id.section_score_layout).setVisibility(View.GONE);
		}
		TaskExecutor.prepareView(view);
		ThemeManager themeResources = ThemeManager.getInstance();
		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
			themeResources.setBackground(view, R.drawable.bg_sharechannel_xlarge);
		} else {
			themeResources.setBackground(view, R.drawable.bg_sharechannel);
		}
		themeResources.setImage((ImageView) view.findViewById(R.id.section_preview_icon), R.drawable.icon_section_preview);
		themeResources.setImage((ImageView) view.findViewById(R.id.section_score_icon), R.drawable.icon_section_score);
		themeResources.setImage((ImageView) view.findViewById(R.id.send_to_desk_icon), R.drawable.icon_send_to_desk);
		themeResources.setImage((ImageView) view.findViewById(R.id.cancel_icon), R.drawable.icon_cp_cancel);
		themeResources.setImage((ImageView) view.findViewById(R.id.share_to_sina), R.drawable.sina_weibo);
		themeResources.setImage((ImageView) view.findViewById(R.id.share_to_weixin), R.drawable.weixin);
		themeResources.setImage((ImageView) view.findViewById(R.id.share_to_timeline), R.drawable.weixin_timeline);
		themeResources.setImage((ImageView) view.findViewById(R.id.share_to_qq), R.drawable.qq_weibo);

		themeResources.setBackground(view.findViewById(R.id.share_to_sina), R.drawable.row_background);
		themeResources.setBackground(view.findViewById(R.id.share_to_weixin), R.drawable.row_background);
		themeResources.setBackground(view.findViewById(R.id.share_to_timeline), R.drawable.row_background);
		themeResources.setBackground(view.findViewById(R.id.share_to_qq), R.drawable.row_background);
		themeResources.setBackground(view.findViewById(R.id.section_preview_layout), R.drawable.row_background);
		themeResources.setBackground(view.findViewById(R.id.section_score_layout), R.drawable.row_background);
		themeResources.setBackground(view.findViewById(R.id.send_to_desk_layout), R.drawable.row_background);
		themeResources.setBackground(view.findViewById(R.id.cancel_layout), R.drawable.row_background);

		themeResources.setBackground(view.findViewById(R.id.share_way_divider), R.drawable.sliding_item_line);
		themeResources.setBackground(view.findViewById(R.id.section_preview_divider), R.drawable.sliding_item_line);
		themeResources.setBackground(view.findViewById(R.id.section_score_divider), R.drawable.sliding_item_line);
		themeResources.setBackground(view.findViewById(R.id.send_to_desk_divider), R.drawable.sliding_item_line);

		Dialog dialog = ReaderPopups.createBottomDialog(activity, view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		// Overrides the banner offset set by createBottomDialog, so on large screens this menu
		// sits at the very bottom.
		if (!DeviceUtil.isNormalScreen()) {
			params.y = 0;
		}
		window.setAttributes(params);
		// True only for list screens, which makes the listener log list menu events, including
		// preview and score taps.
		boolean flag = activity instanceof ItemsActivity;
		SectionShareClickListener clickListener = new SectionShareClickListener(flag, activity,
				section, dialog);
		view.findViewById(R.id.share_to_sina).setOnClickListener(clickListener);
		view.findViewById(R.id.share_to_weixin).setOnClickListener(clickListener);
		view.findViewById(R.id.share_to_timeline).setOnClickListener(clickListener);
		view.findViewById(R.id.share_to_qq).setOnClickListener(clickListener);
		view.findViewById(R.id.section_preview_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.section_score_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.send_to_desk_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.cancel_layout).setOnClickListener(clickListener);
		dialog.show();
	}
}
