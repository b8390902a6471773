/*
 * Watches key events on the search box. Releasing Enter (keycode 66, action 1 is ACTION_UP) starts
 * a search, and any key event that leaves the box empty clears the result list. Returning false
 * lets the EditText still handle the key itself.
 */
package com.peldevo.pad.sectioncenter;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener
    implements android.view.View.OnKeyListener
{

    SearchKeyListener(SubscriptionSearchFragment subscriptionsearchfragment)
    {
        super();
        fragment = subscriptionsearchfragment;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyevent)
    {
        if(i == 66 && keyevent.getAction() == 1)
        {
            fragment.performSearch();
        }
        if("".equals(fragment.searchEdit.getText().toString()))
        {
            fragment.clearResults();
        }
        return false;
    }

    final SubscriptionSearchFragment fragment;
}
