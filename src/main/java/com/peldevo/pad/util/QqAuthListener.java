/*
 * Receives the result of a QQ authorization dialog. On success it starts a QqBindTask with the
 * returned token and open id to bind a TENCENT section for the item; errors and cancellation only
 * show a toast.
 */
package com.peldevo.pad.util;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.SectionType;

import org.json.JSONException;
import org.json.JSONObject;

final class QqAuthListener implements IUiListener {
	private BaseActivity activity;
	private Item item;

	public QqAuthListener(BaseActivity activity, Item item) {
		this.item = item;
		this.activity = activity;
	}

	@Override
	public final void onComplete(JSONObject response) {
		String accessToken = null;
		String openId = null;
		try {
			accessToken = response.getString("access_token");
			openId = response.getString("openid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If openid is missing, the token is already set when the exception is thrown, so the bind
		// still starts with a null openId.
		if (accessToken != null) {
			//bind section by openId and accessToken
			TaskExecutor.execute(new QqBindTask(accessToken, openId, SectionType.TENCENT, item, activity), new String[0]);
		}
	}

	@Override
	public final void onError(UiError e) {
		ActivityNavigator.showToastText("授权失败", App.getInstance());
	}

	@Override
	public final void onCancel() {
		ActivityNavigator.showToastText("授权失败", App.getInstance());
	}
}
