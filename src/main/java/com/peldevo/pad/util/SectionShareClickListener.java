/*
 * Handles taps in the section share menu built by ReaderPopups.showSectionShareMenu. Each share
 * row logs an analytics event, under the list menu group when fromList is set and the section
 * detail group otherwise, then shares the section to that channel. The preview, score and
 * send-to-desktop rows run their section actions instead. The dialog is dismissed after every tap,
 * even when a login screen or a task has been started.
 */
package com.peldevo.pad.util;

import android.app.Dialog;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionDetailTask;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.api.ShareHelper;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.sectioncenter.SubscriptionPreviewActivity;

final class SectionShareClickListener implements View.OnClickListener {
  /**
   * Set when the menu was opened from an ItemsActivity, and it only selects which analytics events
   * are logged.
   */
  private final boolean fromList;
  private final BaseActivity activity;
  private final Section section;
  private final Dialog dialog;

  SectionShareClickListener(boolean fromList, BaseActivity activity, Section section, Dialog dialog) {
    this.fromList = fromList;
    this.activity = activity;
    this.section = section;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    switch (view.getId()) {
    case R.id.share_to_sina:
      if (fromList) {
        FlurryHelper.logEventResourceParam(
            R.string.list_more_click_group,
            R.string.list_more_click_item,
            R.string.list_more_click_sina
        );
      } else {
        FlurryHelper.logEventResourceParam(
            R.string.section_detail_click_group,
            R.string.section_detail_click_item,
            R.string.section_detail_click_sina
        );
      }
      // With no bound Sina account section, the user is asked to log in and OAuth starts with
      // request code 5, and nothing is shared on this tap.
      if (ShareUtil.findSection(SectionType.SINA) == null) {
        activity.showToast(R.string.need_to_login);
        SectionAuth.startOAuthWithRequestCode(activity, SectionType.SINA.value, 5);
      } else {
        ShareHelper.shareSection(activity, section, ShareType.SINA_WEIBO);
      }
      break;
    case R.id.share_to_weixin:
      if (fromList) {
        FlurryHelper.logEventResourceParam(
            R.string.list_more_click_group,
            R.string.list_more_click_item,
            R.string.list_more_click_wx
        );
      } else {
        FlurryHelper.logEventResourceParam(
            R.string.section_detail_click_group,
            R.string.section_detail_click_item,
            R.string.section_detail_click_wx
        );
      }
      // WeChat shares go out without an account check.
      ShareHelper.shareSection(activity, section, ShareType.WEIXIN);
      break;
    case R.id.share_to_timeline:
      if (fromList) {
        FlurryHelper.logEventResourceParam(
            R.string.list_more_click_group,
            R.string.list_more_click_item,
            R.string.list_more_click_timeline
        );
      } else {
        FlurryHelper.logEventResourceParam(
            R.string.section_detail_click_group,
            R.string.section_detail_click_item,
            R.string.section_detail_click_timeline
        );
      }
      ShareHelper.shareSection(activity, section, ShareType.WEIXIN_TIMELINE);
      break;
    case R.id.share_to_qq:
      if (fromList) {
        FlurryHelper.logEventResourceParam(
            R.string.list_more_click_group,
            R.string.list_more_click_item,
            R.string.list_more_click_qq
        );
      } else {
        FlurryHelper.logEventResourceParam(
            R.string.section_detail_click_group,
            R.string.section_detail_click_item,
            R.string.section_detail_click_qq
        );
      }
      // Same login gate as for Sina, here for the QQ account.
      if (ShareUtil.findSection(SectionType.QQ) == null) {
        activity.showToast(R.string.need_to_login);
        SectionAuth.startOAuthWithRequestCode(activity, SectionType.QQ.value, 5);
      } else {
        ShareHelper.shareSection(activity, section, ShareType.QQ_WEIBO);
      }
      break;
    case R.id.section_preview_layout:
      // Preview and score taps are logged only from list screens, and outside them they log
      // nothing.
      if (fromList) {
        FlurryHelper.logEventResourceParam(
            R.string.list_more_click_group,
            R.string.list_more_click_item,
            R.string.list_more_click_detail
        );
      }
      // The detail task is started only with a network connection, and otherwise a toast reports
      // that there is no network.
      if (NetworkUtil.isNetworkConnected()) {
        TaskExecutor.executeTask(new SectionDetailTask(activity, section), new Void[0]);
      } else {
        activity.showToast(R.string.not_connect_network);
      }
      break;
    case R.id.section_score_layout:
      if (fromList) {
        FlurryHelper.logEventResourceParam(
            R.string.list_more_click_group,
            R.string.list_more_click_item,
            R.string.list_more_click_score
        );
      }
      // Opens the subscription preview's more menu for this section from whichever activity hosts
      // the dialog.
      SubscriptionPreviewActivity.showMoreMenu(activity, section);
      break;
    case R.id.send_to_desk_layout:
      if (fromList) {
        FlurryHelper.logEventResourceParam(
            R.string.list_more_click_group,
            R.string.list_more_click_item,
            R.string.list_more_click_send_desk
        );
      } else {
        FlurryHelper.logEventResourceParam(
            R.string.section_detail_click_group,
            R.string.section_detail_click_item,
            R.string.section_detail_click_send_desk
        );
      }
      // The section is saved first only when it is not yet saved and the host is a
      // SubscriptionPreviewActivity, while the desktop shortcut is added in every case.
      if (!SectionManager.getInstance().containsSection(section.getId(), section.getSectionType())) {
        if (activity instanceof SubscriptionPreviewActivity) {
          ((SubscriptionPreviewActivity) activity).saveSection();
        }
      }
      NetworkUtil.addShortcut(section);
      break;
    }
    dialog.dismiss();
  }
}
