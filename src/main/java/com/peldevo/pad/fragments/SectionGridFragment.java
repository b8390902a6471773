package com.peldevo.pad.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.adapter.SectionPageAdapter;
import com.peldevo.pad.data.SectionAd;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ScreenLayoutHelper;

/**
 * Shows one page of the home section grid inside HomeFragment's pager. newInstance stores the page
 * index in the arguments, onCreate reads it back, onCreateView builds a grid with the screen's
 * column count, and onActivityCreated binds a SectionPageAdapter for that page over the shared
 * SectionManager. A tap on an empty (NULL) cell opens the subscription center; a tap on any other
 * cell logs it and opens its item list. Long presses ask HomeActivity for the matching menu.
 * HomeFragment calls refreshAdapter on theme changes and updateItem when a single section changes.
 */
public class SectionGridFragment extends Fragment implements OnItemClickListener, OnItemLongClickListener // NO_UCD
{
    /**
     * The page this grid shows; HomeFragment matches pages by the same "index" argument.
     */
    private int sectionIndex;
    
    private GridView gridView;
    
    private com.peldevo.pad.api.SectionManager sectionManager;
    private HomeActivity activity;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // The cast means only HomeActivity can host this fragment.
        this.activity = (HomeActivity) activity;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        sectionManager = com.peldevo.pad.api.SectionManager.getInstance();
        
        // Defaults to page 0 when there are no arguments.
        sectionIndex = (getArguments() != null)
                ? getArguments().getInt("index")
                : 0;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        gridView = (GridView) inflater.inflate(R.layout.home_gridview, parent, false);
        // The column count comes from the current screen size, so a rotation needs the page
        // rebuilt to change it.
        gridView.setNumColumns(ScreenLayoutHelper.getColumnNum(activity));
        
        return gridView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The adapter is given the shared manager and this page's index, so each page draws its
        // own slice of the sections.
        SectionPageAdapter adapter = new SectionPageAdapter(activity, sectionManager, sectionIndex);
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }
    
    @Override
    public final void onDetach()
    {
        super.onDetach();
        
        activity = null;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        SectionPageAdapter adapter = (SectionPageAdapter)gridView.getAdapter();
        Section section = (Section) adapter.getItem(position);
        
        // Group cells get the group menu and NULL cells get none. On page 0, the first cell, and
        // the second cell when the hot section comes first, get the fixed-section menu. For
        // example, with the hot section first, positions 0 and 1 get the fixed menu and position 2
        // gets the normal one.
        if (section.getSectionType() == SectionType.GROUP)
        {
            activity.showGroupMenu(section);
        }
        else if (section.getSectionType() != SectionType.NULL)
        {
            if (App.initProgress == 0
                && (position == 0
                    || (position == 1 
                        && sectionManager.hasHotSectionFirst())
                        ))
            {
                activity.showFixedSectionMenu(section);
            }
            else
            {
                activity.showSectionMenu(section);
            }
        }
        
        // The long press is reported as handled only when a menu was shown.
        return section.getSectionType() != SectionType.NULL;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        SectionPageAdapter adapter = (SectionPageAdapter)gridView.getAdapter();
        Section section = (Section) adapter.getItem(position);
        // An empty cell leads to subscribing instead of reading.
        if (section.getSectionType() == SectionType.NULL) 
        {
            ActivityNavigator.openSubscriptionCenter(activity);
        } 
        else 
        {
            BehaviorCollector.recordSectionView(section.getSectionType().getValue() + "", section.getId());
            BehaviorCollector.trackReading(section.getId(), section.getSectionType().getValue() + "", true);
            // If an ad targets this section, its URL is sent before the list opens.
            SectionAd ad = Advertisement.getTargetSectionAd(section.getId(), section.getSectionType().value);
            if (ad != null)
            {
                Advertisement.sendUrl(ad.url);
            }
            // The section is stored as current before the item list is opened.
            App.getInstance().setCurrentSection(section);
            ActivityNavigator.openItemList(activity);
        }
    }
    
    public final void refreshAdapter()
    {
        // Does nothing before the grid view exists.
        if (gridView != null) 
        {
            SectionPageAdapter adapter = (SectionPageAdapter)gridView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
    
    public final void updateItem(int itemIndex)
    {
        if (gridView != null) 
        {
            SectionPageAdapter adapter = (SectionPageAdapter)gridView.getAdapter();
            // getChildAt indexes the grid's attached child views, so the cell is rebound in place
            // without redrawing the whole grid.
            adapter.bindItem(itemIndex, gridView.getChildAt(itemIndex));
        }
    }

    /**
     * 创建新的实例，配置数据
     *
     * @param homeActivity 当前apkactivity
     * @param index page的索引
     * @return {@link SectionGridFragment}
     */
    public static Fragment newInstance(HomeActivity homeActivity, int index)
    {
        Bundle bundle = new Bundle();
        // The page index is read back from this bundle in onCreate().
        bundle.putInt("index", index);
        // Going through instantiate with an arguments bundle means a fragment the framework
        // recreates still knows its page index.
        Fragment fragment = Fragment.instantiate(homeActivity,
                SectionGridFragment.class.getName(), bundle);
        fragment.setHasOptionsMenu(false);
        return fragment;
    }
}
