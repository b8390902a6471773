/*
 * Sends the activity's pendingImageBytes to the account API in the background. On the UI thread it
 * toasts the outcome, and on success it saves the returned avatar string to config prefs and shows
 * it rounded in the activity's avatar view.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;

import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ImageHelper;

final class AvatarUploadTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object params[])
	{
		return uploadAvatar();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		String avatar = (String)result;
		// The failure branch runs when the API threw or returned null, and nothing is saved in
		// either case.
		if (error != null || avatar == null)
		{
			activity.showToast("\u5934\u50CF\u66F4\u65B0\u5931\u8D25");
		} else
		{
			activity.showToast("\u5934\u50CF\u66F4\u65B0\u6210\u529F");
			ConfigPrefs.putConfigString("peldevo_user_avatar", avatar, App.getInstance());
			ImageHelper.displayRoundedAvatar(avatar, activity.avatarView);
		}
	}


	AvatarUploadTask(PersonalHomePageActivity personalhomepageactivity)
	{
	    activity = personalhomepageactivity;
		error = null;
	}

	private String uploadAvatar()
	{
		String avatar = null;
		try
		{
			avatar = AccountApi.uploadAvatar(activity.pendingImageBytes);
		} catch (BaseException e)
		{
			avatar = null;
			// Recorded for onPostExecute, which treats it the same as a null result.
			error = e;
		}
		return avatar;
	}

	BaseException error;
	final PersonalHomePageActivity activity;
}
