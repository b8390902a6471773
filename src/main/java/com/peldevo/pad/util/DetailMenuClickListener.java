/*
 * Handles taps in the detail screen's more menu dialog, routing each item id to the reward screen,
 * the font and brightness dialog, the tag dialog or fullscreen. Reward and tag actions need a
 * logged-in account; without one a login toast is shown and the register screen is opened for a
 * result with source "DetailMenuMore" and request code 1. The dialog is dismissed after every tap,
 * including ids no case matches.
 */
package com.peldevo.pad.util;

import android.app.Dialog;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.model.Section;

public final class DetailMenuClickListener implements View.OnClickListener {
	private final DetailActivity activity;
	private final Dialog dialog;

	public DetailMenuClickListener(DetailActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.menu_reward:
				if (!AccountUtil.isLoggedIn()) {
					activity.showToast("请先登录您的星河帐号");
					ActivityNavigator.openRegisterAccountForResult(activity,
							"DetailMenuMore",
							1);
				} else {
					Section section = activity.getSection();
					// With no current section there is nothing to reward, so the tap only closes
					// the menu.
					if (section != null) {
						FlurryHelper.logEventResourceParam(R.string.event_detail_group,
								R.string.event_detail_item, R.string.event_detail_reward);
						ActivityNavigator.openReward(activity, section.getId(),
								section.getSectionType().value);
					}
				}
				break;
			case R.id.menu_adjust_font_bright:
				ReaderPopups.createFontBrightDialog(activity);
				break;
			case R.id.menu_label:
				if (!AccountUtil.isLoggedIn()) {
					activity.showToast("请先登录您的星河帐号");
					ActivityNavigator.openRegisterAccountForResult(activity,
							"DetailMenuMore",
							1);
				} else {
					FlurryHelper.logEventResourceParam(R.string.event_detail_group,
							R.string.event_detail_item, R.string.event_detail_click_tag);
					activity.showTagDialog();
				}
				break;
			case R.id.menu_fullscreen:
				activity.showFullscreen();
				break;
		}
		dialog.dismiss();
	}
}
