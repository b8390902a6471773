package com.peldevo.pad.activity;

import android.view.View;

final class TabManageActivity$1 implements android.view.View.OnClickListener {

	final TabManageActivity activity;

	TabManageActivity$1(
			TabManageActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The back arrow takes the same save-and-finish path as the back key.
	 */
	@Override
	public final void onClick(View view) {
		activity.onBackPressed();
	}
}
