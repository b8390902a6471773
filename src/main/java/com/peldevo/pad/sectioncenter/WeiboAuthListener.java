/*
 * Receives the Weibo SDK's authorization callbacks for subOtherActivity. A returned access token
 * starts a BindAccountTask with that token. A missing token, an SDK exception or a dialog error
 * each show the same failure toast.
 */
package com.peldevo.pad.sectioncenter;

import android.os.Bundle;

import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;

/**
 * 微博授权回调监听
 */
public final class WeiboAuthListener
	implements com.weibo.sdk.android.WeiboAuthListener
{

	public WeiboAuthListener(subOtherActivity subotheractivity)
	{
		activity = subotheractivity;
	}

	@Override
	public final void onCancel()
	{
		// Cancelling only clears the activity's weiboAuth field and shows no toast.
		activity.weiboAuth = null;
	}

	@Override
	public final void onComplete(Bundle bundle)
	{
		String token = bundle.getString("access_token");
		if (token == null)
		{
			ActivityNavigator.showToastText("授权失败，请重试！", activity);
		} else
		{
			TaskExecutor.execute(new BindAccountTask(activity, token, activity), new String[0]);
		}
	}

	@Override
	public final void onWeiboException(com.weibo.sdk.android.WeiboException weiboexception)
	{
		ActivityNavigator.showToastText("授权失败，请重试！", activity);
	}

	@Override
	public final void onError(com.weibo.sdk.android.WeiboDialogError weibodialogerror)
	{
		ActivityNavigator.showToastText("授权失败，请重试！", activity);
	}

    final subOtherActivity activity;
}
