package com.peldevo.pad.activity;

import android.app.Dialog;
import android.os.AsyncTask;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the reward (coin count from the input) to the section and shows the balance left.
 */
final class RewardTask extends AsyncTask<Object, Object, String> {

	final RewardActivity activity;
	private final String count;
	private BaseException error;
	private Dialog progressDialog;

	RewardTask(RewardActivity activity) {
		this.activity = activity;
		this.count = activity.rewardCountInput.getText().toString();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = activity.showProgressDialog("\u6253\u8D4F\u4E2D...", null);
	}

	@Override
	protected String doInBackground(Object... params) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("sectionid", activity.sectionId);
		form.put("sectiontype", String.valueOf(activity.sectionType));
		form.put("count", count);
		try {
			JSONObject json = new JSONObject(HttpUtil.httpPostWithRetry(
					"http://api.newsreader.example/i/user/reward.json?key=YOUR_API_KEY", form));
			ContentUtils.throwOnErrorCode(json);
			if (json.optBoolean("result", false)) {
				String coin = ContentUtils.getNonNullString(json, "coin");
				ConfigPrefs.putConfigString("peldevo_coin", coin, activity);
				return coin;
			}
		} catch (BaseException e) {
			error = e;
		} catch (JSONException e) {
			// reported as a failure below
		}
		return null;
	}

	@Override
	protected void onPostExecute(String coin) {
		activity.dismissDialog(progressDialog);
		if (error != null) {
			activity.showToast(error.getMessage());
		} else if (coin == null) {
			activity.showToast("\u6253\u8D4F\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\uFF01");
		} else {
			activity.showToast("\u6253\u8D4F\u6210\u529F\uFF01");
			CoinLoadTask.show(activity, coin);
		}
	}
}
