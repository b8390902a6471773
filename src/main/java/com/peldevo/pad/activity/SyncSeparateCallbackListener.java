/*
 * Negative-button handler for the channel sync prompt in the callback form of
 * BaseActivity.syncChannels. Clicking it starts a LoginTask with the merge flag set to false. It
 * passes along the activity, section type, channel list and callback it received at construction.
 * Which button was pressed is ignored.
 */
package com.peldevo.pad.activity;

import android.content.DialogInterface;

import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.task.LoginCallback;
import com.peldevo.pad.task.LoginTask;
import com.peldevo.pad.util.TaskExecutor;

final class SyncSeparateCallbackListener implements DialogInterface.OnClickListener {

	SyncSeparateCallbackListener(BaseActivity activity, SectionType type, String[] channelXmlUrls, LoginCallback callback) {
		this.activity = activity;
		sectionType = type;
		this.channelXmlUrls = channelXmlUrls;
		this.callback = callback;
	}
	
	final BaseActivity activity;
	private final SectionType sectionType;
	private final String[] channelXmlUrls;
	private final LoginCallback callback;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		TaskExecutor.execute(
				new LoginTask(activity, sectionType, channelXmlUrls, false, callback), new String[0]);
	}
	
}
