package com.peldevo.pad.activity;

import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.api.ArticleTagApi;
import com.peldevo.pad.util.AccountUtil;

final class TabManageActivity$2 extends BackgroundTask {

	final TabManageActivity activity;

	TabManageActivity$2(TabManageActivity tabmanageactivity) {
		super();
		activity = tabmanageactivity;
	}

	/**
	 * Sends the activity's myTags as they are when doTask runs, together with the account token.
	 */
	@Override
	public final void doTask() {
		ArticleTagApi.syncTags(activity.myTags, AccountUtil.getToken());
	}
}
