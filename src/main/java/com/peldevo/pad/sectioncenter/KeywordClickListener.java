/*
 * Handles a tap on one keyword chip built by KeywordLoadTask: the first tap logs an analytics
 * event and sets the fragment's keywordClicked flag so later taps skip it, then the keyword goes
 * into the search box with the cursor at its end and the fragment's search runs.
 */
package com.peldevo.pad.sectioncenter;

import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;

final class KeywordClickListener
    implements android.view.View.OnClickListener
{

    KeywordClickListener(KeywordLoadTask keywordloadtask, String s)
    {
        super();
        parent = keywordloadtask;
        keyword = s;
    }

    @Override
    public final void onClick(View view)
    {
        if(!parent.fragment.keywordClicked)
        {
            FlurryHelper.logEventResourceParam(R.string.subscription_page_event, R.string.subscription_page_event, R.string.subscription_search_click_words);
            parent.fragment.keywordClicked = true;
        }
        parent.fragment.searchEdit.setText(keyword);
        parent.fragment.searchEdit.setSelection(keyword.length());
        parent.fragment.performSearch();
    }

    final KeywordLoadTask parent;
    private final String keyword;
}
