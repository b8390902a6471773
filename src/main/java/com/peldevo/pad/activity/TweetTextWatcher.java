/*
 * Keeps TweetActivity's remaining-count view current as the tweet text changes.
 */
package com.peldevo.pad.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class TweetTextWatcher implements TextWatcher {

	final TweetActivity activity;

	TweetTextWatcher(TweetActivity tw) {
		activity = tw;
	}

	@Override
	public void afterTextChanged(final Editable s) {
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		int wbLength = TweetActivity.countWeiboChars(s);
		// emptyWordCount is doubled before subtracting, and the difference is halved with integer
		// division. For example, 140 and a count of 11 give (280 − 11) / 2 = 134.
		activity.remainingWords = (activity.emptyWordCount * 2 - wbLength) / 2;
		activity.wordNumberView.setText(String.valueOf(activity.remainingWords));
	}
}
