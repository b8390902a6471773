/*
 * Fetches the suggested tag keywords on a background thread, then on the main thread adds one
 * tappable chip per keyword to the fragment's wrapping keyword layout. Each chip gets a
 * KeywordClickListener carrying its own keyword, which feeds that word into the fragment's search.
 * The task reads the fragment's rootView, activity and drawableHelper, so the fragment's view must
 * exist when onPostExecute runs.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionListLoader;
import com.peldevo.pad.base.BaseException;
import com.peldevo.widgets.WrapLineLayout;

import java.util.List;

final class KeywordLoadTask extends AsyncTask
{

    KeywordLoadTask(SubscriptionSearchFragment subscriptionsearchfragment)
    {
        super();
        fragment = subscriptionsearchfragment;
    }

    /**
     * A fetch failure prints the stack trace and returns null, which onPostExecute treats the same
     * as an empty list.
     */
    private static List loadKeywords()
    {
        List keywords;
        try
        {
            keywords = SectionListLoader.fetchTagKeywords();
        }
        catch(BaseException baseexception)
        {
            baseexception.printStackTrace();
            return null;
        }
        return keywords;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadKeywords();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        List keywords = (List)result;
        // Nothing is added when no keywords came back or when the fragment's view is gone, since
        // onDestroyView sets activity to null.
        if(keywords == null || keywords.size() == 0 || fragment.activity == null)
        {
            return;
        }
        WrapLineLayout wraplinelayout = (WrapLineLayout)fragment.rootView.findViewById(R.id.keyword_layout);
        int i = 0;
        // The loop leaves through the return once i reaches the list size, so a list of three
        // keywords adds exactly three chips, in list order.
        do
        {
            if(i >= keywords.size())
            {
                return;
            }
            String keyword = (String)keywords.get(i);
            LinearLayout linearlayout = (LinearLayout)LayoutInflater.from(fragment.activity).inflate(R.layout.keyword_item, null);
            TextView textview = (TextView)linearlayout.findViewById(R.id.keyword_item_btn);
            fragment.drawableHelper.applyBackground(textview, R.drawable.keyword_item_background);
            fragment.drawableHelper.applyTextColor(textview, R.color.keyword_color);
            textview.setText(keyword);
            textview.setOnClickListener(new KeywordClickListener(this, keyword));
            wraplinelayout.addView(linearlayout);
            i++;
        } while(true);
    }

    final SubscriptionSearchFragment fragment;
}
