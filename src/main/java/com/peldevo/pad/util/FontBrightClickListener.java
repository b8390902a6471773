/*
 * Handles taps in the font and brightness dialog built by ReaderPopups.createFontBrightDialog,
 * keeping the brightness seek bar, the system-sync button and the dimmed brightness icon in step.
 * Font buttons change the global custom font size in steps of 5 and push the new size to the
 * activity. Theme buttons swap between the day and night themes, then re-theme both the activity
 * and the dialog root.
 */
package com.peldevo.pad.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;

final class FontBrightClickListener implements View.OnClickListener {
	private final DetailActivity activity;
	private final ThemeManager themeResources;
	private final View root;
	private final SeekBar brightBar;
	private final ImageButton systemButton;
	private final ImageView lessBrightIcon;

	FontBrightClickListener(DetailActivity activity, ThemeManager themeResources, View root,
			SeekBar brightBar, ImageButton systemButton, ImageView lessBrightIcon) {
		this.activity = activity;
		this.themeResources = themeResources;
		this.root = root;
		this.brightBar = brightBar;
		this.systemButton = systemButton;
		this.lessBrightIcon = lessBrightIcon;
	}

	@Override
	public final void onClick(View view) {
		int customFontSize = ConfigPrefs.getCustomFontSize(activity);
		switch (view.getId()) {
			case R.id.system_bright:
				// The bar's enabled state is the toggle: enabled means the bar controls
				// brightness, so this branch hands brightness back to the system (-1) and dims the
				// icon to alpha 150.
				if (brightBar.isEnabled()) {
					// 关闭seekbar调节
					brightBar.setEnabled(false);
					themeResources.setImage(systemButton, R.drawable.btn_sync_system);
					TaskExecutor.setImageAlpha(lessBrightIcon, 150);
					// 设置亮度为手机默认
					BrightnessHelper.setBrightness(activity, -1);
					ConfigPrefs.putConfigBoolean("system_bright", true, activity);
				} else {
					// 打开seekbar调节
					brightBar.setEnabled(true);
					themeResources.setImage(systemButton, R.drawable.btn_unsync_system);
					TaskExecutor.setImageAlpha(lessBrightIcon, 255);
					// 恢复seekbar的亮度
					float bright = brightBar.getProgress() / 100f + 0.1f;
					BrightnessHelper.setBrightness(activity, bright);
					ConfigPrefs.putConfigBoolean("system_bright", false, activity);
				}
				break;
			case R.id.font_smaller:
				// Sizes stepped from multiples of 5 stay within 5 to 80: at 10 the size drops to
				// 5, at 5 only the minimum toast appears. A toast also marks reaching 40, the
				// default.
				if (customFontSize > 5) {
					activity.onPageScrolled(customFontSize - 5);
					ConfigPrefs.putConfigIntGlobal("custom_font_size",
							customFontSize - 5);
					if (customFontSize - 5 == 40) {
						activity.showToast(R.string.default_font_size);
					}
				} else {
					// 刚好缩小到最小，提示消息，不允许再缩小
					activity.showToast(R.string.min_font_size);
				}
				break;
			case R.id.font_bigger:
				if (customFontSize < 80) {
					activity.onPageScrolled(customFontSize + 5);
					ConfigPrefs.putConfigIntGlobal("custom_font_size",
							customFontSize + 5);
					if (customFontSize + 5 == 40) {
						activity.showToast(R.string.default_font_size);
					}
				} else {
					// 刚好放大到最大，提示消息，不允许再放大
					activity.showToast(R.string.max_font_size);
				}
				break;
			case R.id.mode_night:
				// Acts only when the current theme differs from the target, so repeated taps do no
				// work.
				if (themeResources.isDefaultTheme()) {
					themeResources.setTheme("night_theme");
					activity.applyTheme();
					ReaderPopups.applyShareTheme(root);
				}
				break;
			case R.id.mode_day:
				if (!themeResources.isDefaultTheme()) {
					themeResources.setTheme("default_theme");
					activity.applyTheme();
					ReaderPopups.applyShareTheme(root);
				}
				break;
		}
	}
}
