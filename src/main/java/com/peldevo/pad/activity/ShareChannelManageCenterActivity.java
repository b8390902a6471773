/*
 * Lists share channels for the share type given in the launching intent: only bound channels when
 * opened from preferences, otherwise all channels. It also finishes account authorization when an
 * external authorization returns. A pending Weibo SSO handler gets the activity result first.
 * Otherwise, a QQ result starts QQAccountSectionTask, which shows a cancelable progress dialog and
 * builds an account section from the stored Tencent token off the main thread. The task then saves
 * and registers the section and refreshes the list. It then either asks whether to follow the
 * account or returns the section to the caller. Both follow-prompt buttons end on the same
 * ActivityNavigator.returnSectionResult call, and only the positive one also calls followSection.
 */
package com.peldevo.pad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyou.sharesdk.token.TencentTokenStore;
import com.peldevo.pad.R;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class ShareChannelManageCenterActivity extends BaseActivity implements View.OnClickListener {

	ListView channelListView;
	ShareChannelListAdapter channelAdapter;
	/**
	 * Set from the "isFromPreference" extra; picks bound-only channels and the account-manage
	 * banner, and later picks the exit animation in onBackPressed.
	 */
	boolean fromPreference;
	/**
	 * Share type from the "type" extra, defaulting to 1, passed to both ShareChannel lookups.
	 */
	int shareType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharechannel_center_list);
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			fromPreference =  intent.getBooleanExtra("isFromPreference", false);
			shareType = intent.getIntExtra("type", 1);
			ArrayList<ShareChannel> channels = null;
			if (fromPreference) {
				setBannerTextRes(R.string.account_manage);
				channels = ShareChannel.getAllBoundChannels(shareType);
			} else {
				setBannerTextRes(R.string.more_share_channel);
				channels = ShareChannel.getAllShareChannels(shareType);
			}
			setLeftButton(R.drawable.btn_back, this);
			
			channelListView = (ListView) findViewById(R.id.sharechannel_center_listview);
			channelListView.setSelector(R.drawable.transparent);
			channelAdapter = new ShareChannelListAdapter(this, this, channels);
			channelListView.setAdapter(channelAdapter);
			channelListView.setDivider(getResources().getDrawable(R.drawable.sliding_item_line));
		}
	}

	/**
	 * Created in QQAccountSectionTask.onPreExecute and dismissed in its onPostExecute, so it spans
	 * one task run.
	 */
	Dialog progressDialog;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null when onCreate finished without an intent, so only rebind rows when
		// the list was built.
		if (channelAdapter!=null) {
			channelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();
		ThemeManager themeHelper = this.themeHelper;
		themeHelper.setBackground(this, R.id.content_view, R.drawable.background);
		
		themeHelper.setListDivider(channelListView, R.drawable.sliding_item_line);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Exit animation matches the entry path: slide out right when opened from preferences,
		// otherwise push down.
		if (fromPreference) {
			this.overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
		} else {
			this.overridePendingTransition(R.anim.stay, R.anim.push_down_out);
		}

	}
	
	/**
	 * When non-null it receives the next activity result and is then cleared, so it serves exactly
	 * one callback.
	 */
	com.weibo.sdk.android.sso.SsoHandler ssoHandler;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		
		// The SSO handler takes precedence over the QQ check, and results matching neither case
		// are ignored.
		if (ssoHandler!=null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			ssoHandler = null;
		} else if (requestCode == 10001
				&& resultCode == 10038) {
			// QQ authorization finished: load the account section
			QQAccountSectionTask task = new QQAccountSectionTask(this);
			task.execute(new String[0]);
		}
    }
	
	/**
	 * Asks whether to follow the account; both buttons then return the section to the caller.
	 */
	public final void showFollowDialog(Section section) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("欢迎关注青木官方微博");
		builder.setMessage("是否关注青木？");

		builder.setPositiveButton("确定",
				new FollowAndOpenSectionListener(this, section));
		builder.setNegativeButton("取消",
				new OpenSectionListener(this, section));

		builder.show();
	}

	/**
	 * Raw AsyncTask whose result is the created Section, or null when account creation failed.
	 */
	static final class QQAccountSectionTask extends AsyncTask {

		final ShareChannelManageCenterActivity activity;
	
		QQAccountSectionTask(ShareChannelManageCenterActivity activity) {
			this.activity = activity;
		}
	
		@Override
		protected final Object doInBackground(Object... params) {
			return fetchSection();
		}

		@Override
		protected final void onPostExecute(Object result) {
			Section section = (Section) result;
			// The progress dialog is dismissed before the outcome is checked, so it closes on
			// success and failure alike.
			activity.dismissDialog(activity.progressDialog);
			// A null section means fetchSection caught a BaseException, so the activity closes
			// without returning a section.
			if (section == null) {
				activity.finish();
				return;
			}
			// The section is persisted and registered with SectionManager before the list refresh,
			// so the new binding shows in the rows.
			SectionAuth.saveSection(section);
			SectionManager.getInstance().addSection(section);
			activity.channelAdapter.notifyDataSetChanged();
			// The per-account flag key is built from the section id, e.g. id 42 gives
			// "accountFollow_42"; while it is unset the follow prompt appears, otherwise the
			// section is returned at once.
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
		 * Loads the stored Tencent token once for the access token and again for the open id; a
		 * BaseException is printed and turned into a null result.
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

		@Override
		protected final void onPreExecute() {
			// Canceling the progress dialog cancels this task; AsyncTask then skips onPostExecute,
			// so no section is saved or returned.
			CancelTaskListener listener = new CancelTaskListener(this);
			activity.progressDialog = activity.showProgressDialog("获取授权信息...", listener);
		}
	}

	static final class CancelTaskListener implements
			android.content.DialogInterface.OnCancelListener {
	
		final QQAccountSectionTask task;

		CancelTaskListener(QQAccountSectionTask task) {
			this.task = task;
		}
	
		@Override
		public final void onCancel(DialogInterface dialog) {
			task.cancel(true);
		}
	}

	static final class FollowAndOpenSectionListener implements android.content.DialogInterface.OnClickListener {
	
		final ShareChannelManageCenterActivity activity;
		private final Section section;

		FollowAndOpenSectionListener(ShareChannelManageCenterActivity activity, Section section) {
			this.activity = activity;
			this.section = section;
		}

		@Override
	    public final void onClick(DialogInterface dialog, int which) {
			// The follow request is sent before the section is handed back, on the same thread as
			// the dialog click.
			AccountApi.followSection(section.getId(), section.getSectionType().value);
			if (section == null) {
				activity.finish();
			}
			ActivityNavigator
					.returnSectionResult(activity,
							section.getId(),
							section.getSectionType().value);
		}
	}

	static final class OpenSectionListener implements android.content.DialogInterface.OnClickListener {
	
		final ShareChannelManageCenterActivity activity;
		private final Section section;

		OpenSectionListener(ShareChannelManageCenterActivity activity, Section section) {
			this.activity = activity;
			this.section = section;
		}

		@Override
	    public final void onClick(DialogInterface dialog, int id) {
			if (section == null) {
				activity.finish();
			}
			ActivityNavigator
					.returnSectionResult(activity,
							section.getId(),
							section.getSectionType().value);
		}
	}
}
