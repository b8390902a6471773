/*
 * Shows the search box's clear button while the box holds any text and hides it (visibility 8,
 * GONE) once the text is empty. Only onTextChanged acts, checking the new text length after each
 * edit; the other two TextWatcher callbacks do nothing.
 */
package com.peldevo.pad.sectioncenter;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher
    implements TextWatcher
{

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        if(charsequence.length() > 0)
        {
            fragment.cancelButton.setVisibility(0);
            return;
        } else
        {
            fragment.cancelButton.setVisibility(8);
            return;
        }
    }

    SearchTextWatcher(SubscriptionSearchFragment subscriptionsearchfragment)
    {
        super();
        fragment = subscriptionsearchfragment;
    }

    final SubscriptionSearchFragment fragment;
}
