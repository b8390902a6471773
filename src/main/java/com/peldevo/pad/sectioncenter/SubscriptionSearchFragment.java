/*
 * Fragment screen for searching subscribable sections by keyword, with suggested keyword chips, a
 * result list and a load-more footer. The search button, the Enter key and a keyword chip each
 * call performSearch, which resets page to 0 and starts a SearchMoreTask; a footer tap starts
 * another SearchMoreTask with the stored keyword for the next page. The tasks and listeners read
 * and write the package-visible fields directly. activity is set in onAttach and set to null in
 * onDestroyView, and the tasks check it before touching views.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.App;
import com.peldevo.pad.fragments.ThemedFragment;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionSearchFragment extends ThemedFragment
    implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemClickListener
{

    /**
     * page 0 means no page has loaded yet; results is the one list the adapter is bound to, so it
     * is changed in place rather than replaced.
     */
    public SubscriptionSearchFragment()
    {
        keywordClicked = false;
        eventLogged = false;
        page = 0;
        results = new ArrayList();
        drawableHelper = ThemeManager.getInstance();
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast means the host must be a SubscriptionCenterActivity; any other host throws
        // ClassCastException here.
        this.activity = (SubscriptionCenterActivity)activity;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        // The keyword fetch starts before the layout is inflated; its onPostExecute is posted to
        // this same main thread, so it runs after this method returns and rootView is set.
        TaskExecutor.execute(new KeywordLoadTask(this), new String[0]);
        rootView = layoutinflater.inflate(R.layout.subscription_search, viewgroup, false);
        rootView.findViewById(R.id.top_banner).setVisibility(8);
        emptyView = (LinearLayout)rootView.findViewById(R.id.search_empty_view);
        ImageView imageview = (ImageView)rootView.findViewById(R.id.left_button);
        imageview.setImageResource(R.drawable.btn_back);
        imageview.setOnClickListener(this);
        ImageView imageview1 = (ImageView)rootView.findViewById(R.id.btn_search);
        imageview1.setOnClickListener(this);
        cancelButton = (ImageView)rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        searchEdit = (EditText)rootView.findViewById(R.id.search_edittext);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        sectionList = (ListView)rootView.findViewById(R.id.section_list);
        sectionList.setDividerHeight(0);
        sectionList.setOnItemClickListener(this);
        // The footer starts hidden and is added here, before onActivityCreated sets the adapter,
        // because ListView on older Android versions needs footers added first.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view, null);
        ((TextView)footerView.findViewById(R.id.footer_text)).setText(R.string.add_get_more);
        footerProgress = (ProgressBar)footerView.findViewById(R.id.footer_progress);
        footerView.setOnClickListener(this);
        footerView.setVisibility(8);
        sectionList.addFooterView(footerView);
        sectionList.setEmptyView(emptyView);
        drawableHelper.applyBackground(rootView, R.drawable.background);
        drawableHelper.applyImage(imageview1, R.drawable.btn_search);
        drawableHelper.applyBackground(imageview1, R.drawable.btn_search_background);
        drawableHelper.applyBackground(rootView.findViewById(R.id.common_search_layout), R.drawable.search_edit_background);
        drawableHelper.applyTextColor(searchEdit, R.color.edittext_color);
        drawableHelper.applyBackground(rootView.findViewById(R.id.subscription_search_banner_layout), R.drawable.shadow_bottom_background);
        drawableHelper.applyBackground(rootView.findViewById(R.id.search_keyword_title), R.drawable.keyword_search_title);
        drawableHelper.applyBackground(emptyView, R.drawable.background);
        return rootView;
    }

    /**
     * Clearing in place lets the adapter, which holds this same list, redraw empty; the adapter
     * exists only after onActivityCreated has run.
     */
    protected final void clearResults()
    {
        results.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The adapter wraps the shared results list, so tasks only need addAll followed by
        // notifyDataSetChanged.
        adapter = new SubscribableGroupAdapter(activity, results);
        adapter.enableSpecialMode();
        sectionList.setAdapter(adapter);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        activity = null;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(!eventLogged)
        {
            FlurryHelper.logEventResourceParam(R.string.subscription_page_event, R.string.subscription_page_event, R.string.subscription_search_click_result);
            eventLogged = true;
        }
        // The chosen group is passed on through the App singleton, not through the navigation
        // call, whose last argument is null.
        SectionGroup sectiongroup = (SectionGroup)adapter.getItem(i);
        App.getInstance().setCurrentSectionGroup(sectiongroup);
        ActivityNavigator.openSubscriptionPreview(activity, "search", null);
    }

    @Override
    public final void onClick(View view)
    {
        switch(view.getId())
        {
        default:
            return;

        case R.id.left_button: 
            activity.onBackPressed();
            return;

        case R.id.btn_search: 
            performSearch();
            return;

        case R.id.cancel: 
            // Setting empty text also fires SearchTextWatcher, which hides this cancel button; the
            // soft keyboard is then requested for the box.
            searchEdit.setText("");
            clearResults();
            ((InputMethodManager)searchEdit.getContext().getSystemService("input_method")).showSoftInput(searchEdit, 0);
            return;

        case R.id.footer_view_layout: 
            // Load-more uses the keyword fixed by the last performSearch and the current page, so
            // text typed since then is not searched until a new search starts.
            TaskExecutor.execute(new SearchMoreTask(this), new String[] {
                keyword
            });
            return;
        }
    }

    final void performSearch()
    {
        // Results are cleared and page reset before the query is checked, so an empty query also
        // wipes the previous results.
        clearResults();
        page = 0;
        keyword = searchEdit.getText().toString();
        if(keyword.equals("") || keyword == null)
        {
            sectionList.setVisibility(8);
            SubscriptionCenterActivity subscriptioncenteractivity = activity;
            String s = (new StringBuilder(String.valueOf(getResources().getString(R.string.add_please_enter)))).append("\u5173\u952E\u8BCD").toString();
            subscriptioncenteractivity.showToast(s);
            return;
        } else
        {
            // page is 0 here, so SearchMoreTask treats this as a fresh search with a progress
            // dialog.
            searchEdit.clearFocus();
            TaskExecutor.execute(new SearchMoreTask(this), new String[] {
                keyword
            });
            return;
        }
    }

    /**
     * Set by KeywordClickListener after its first analytics event.
     */
    boolean keywordClicked;
    private boolean eventLogged;
    /**
     * Index of the next page to request; 0 marks a new search, and SearchMoreTask increments it
     * after each accepted page.
     */
    int page;
    SubscribableGroupAdapter adapter;
    SubscriptionCenterActivity activity;
    EditText searchEdit;
    ImageView cancelButton;
    View rootView;
    private LinearLayout emptyView;
    private ListView sectionList;
    View footerView;
    List results;
    ProgressBar footerProgress;
    private String keyword;
    ThemeManager drawableHelper;
}
