package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.cyou.sharesdk.token.TencentTokenStore;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.SectionAuth;

/**
 * Turns the stored QQ token into an account section in the background, then saves, registers and
 * opens it.
 */
final class ShareChannelManageCenterActivity$1 extends AsyncTask {

	final ShareChannelManageCenterActivity activity;
	
	ShareChannelManageCenterActivity$1(ShareChannelManageCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return fetchSection();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A null section means the lookup failed, and the screen closes.
		Section section = (Section) obj;
		activity.dismissDialog(activity.progressDialog);
		if (section == null) {
			activity.finish();
			return;
		}
		SectionAuth.saveSection(section);
		SectionManager.getInstance().addSection(section);
		activity.channelAdapter.notifyDataSetChanged();
		// The follow dialog is shown only while the accountFollow_<id> preference is false;
		// otherwise the section opens directly.
		if (!ConfigPrefs.getConfigFlag("accountFollow_" + section.getId(),
				activity)) {
			activity.showFollowDialog(section);
		} else {
			if (section == null) {
				activity.finish();
			}
			ActivityNavigator.returnSectionResult(
					activity,
					section.getId(), section.getSectionType().value);
		}
	}

	/**
	 * The token is loaded once for each field. A BaseException is printed and yields null.
	 */
	private Section fetchSection() {
		Section section = null;
		try {
			section = SectionFactory.addAccount(SectionType.QQ, 
					TencentTokenStore.loadToken(activity.getApplicationContext()).accessToken, 
					TencentTokenStore.loadToken(activity.getApplicationContext()).openId);
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return section;
	}

	/**
	 * This runs before doInBackground, so progressDialog is set before onPostExecute dismisses it.
	 */
	@Override
	protected final void onPreExecute() {
		ShareChannelManageCenterActivity$1$1 listener = new ShareChannelManageCenterActivity$1$1(this);
		activity.progressDialog = activity.showProgressDialog("获取授权信息...", listener);
	}
}
