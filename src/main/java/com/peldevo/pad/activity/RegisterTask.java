package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.task.LoginTask;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the e-mail account (with the chosen avatar, if any), then logs in with it; the login
 * closes the screen with RESULT_OK.
 */
final class RegisterTask extends AsyncTask<Object, Object, Boolean> {

	final RegisterActivity activity;
	private BaseException error;
	private Dialog progressDialog;

	RegisterTask(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = activity.showProgressDialog("\u6CE8\u518C\u4E2D...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		String url = "https://api.newsreader.example/i/user/register.json?key=YOUR_API_KEY";
		try {
			String answer;
			if (activity.avatarData != null) {
				answer = HttpUtil.uploadFile(url + "&email=" + ContentUtils.urlEncode(activity.email) + "&password="
						+ ContentUtils.urlEncode(activity.password), "picture", activity.avatarData, "pic.png", "image/png");
			} else {
				Map<String, String> form = new HashMap<String, String>();
				form.put("email", activity.email);
				form.put("password", activity.password);
				answer = HttpUtil.httpPostWithRetry(url, form);
			}
			JSONObject json = new JSONObject(answer);
			ContentUtils.throwOnErrorCode(json);
			return json.optBoolean("result", false);
		} catch (BaseException e) {
			error = e;
		} catch (JSONException e) {
			error = new BaseException("\u6CE8\u518C\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\uFF01");
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean registered) {
		activity.dismissDialog(progressDialog);
		if (error != null) {
			activity.showToast(error.getMessage());
		} else if (!registered) {
			activity.showToast("\u6CE8\u518C\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\uFF01");
		} else {
			// The local sections go into the new account.
			TaskExecutor.execute(new LoginTask(activity, activity.email, activity.password, true), new String[0]);
		}
	}
}
