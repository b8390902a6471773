package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ConfigPrefs;

/**
 * Refreshes the account's coin balance and shows it; the balance becomes the reward limit.
 */
final class CoinLoadTask extends AsyncTask<Object, Object, String> {

	final RewardActivity activity;

	CoinLoadTask(RewardActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			AccountApi.fetchCurrentUser();
		} catch (BaseException e) {
			// the stored balance is shown
		}
		return ConfigPrefs.getStringWithDefault("peldevo_coin", "0", activity);
	}

	@Override
	protected void onPostExecute(String coin) {
		show(activity, coin);
	}

	/** Shows the balance; a count must stay below it (rewardLimit). */
	static void show(RewardActivity activity, String coin) {
		activity.accountCoinView.setText(coin);
		try {
			activity.rewardLimit = Long.parseLong(coin.trim());
		} catch (NumberFormatException e) {
			activity.rewardLimit = 0;
		}
	}
}
