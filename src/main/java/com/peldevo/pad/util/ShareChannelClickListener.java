/*
 * Handles taps in the app share channel dialog, sharing the app itself rather than a section to
 * Sina Weibo, WeChat, WeChat Timeline or QQ Weibo, and dismissing the dialog after every tap.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.api.ShareHelper;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel.ShareType;

public final class ShareChannelClickListener implements View.OnClickListener {
  private final Activity activity;
  private final Dialog dialog;

  public ShareChannelClickListener(Activity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    switch (view.getId()) {
    case R.id.share_to_sina:
      // Sina and QQ need a bound account section. Without one a login toast is shown and OAuth
      // starts with request code 5 instead of sharing.
      if (ShareUtil.findSection(SectionType.SINA) == null) {
        ActivityNavigator.showToast(R.string.need_to_login, activity);
        SectionAuth.startOAuthWithRequestCode(activity, SectionType.SINA.value, 5);
      } else {
        ShareHelper.shareApp(activity, ShareType.SINA_WEIBO);
      }
      break;
    case R.id.share_to_weixin:
      ShareHelper.shareApp(activity, ShareType.WEIXIN);
      break;
    case R.id.share_to_timeline:
      ShareHelper.shareApp(activity, ShareType.WEIXIN_TIMELINE);
      break;
    case R.id.share_to_qq:
      if (ShareUtil.findSection(SectionType.QQ) == null) {
        ActivityNavigator.showToast(R.string.need_to_login, activity);
        SectionAuth.startOAuthWithRequestCode(activity, SectionType.QQ.value, 5);
      } else {
        ShareHelper.shareApp(activity, ShareType.QQ_WEIBO);
      }
      break;
    }
    dialog.dismiss();
  }
}
