/*
 * Loads the first set of section groups in the background when the app is first used. onPreExecute
 * shows progress on the fragment. doInBackground fetches recommended groups when online, falling
 * back to built-in defaults on a BaseException or an empty result, and appends each group to
 * SectionManager. onPostExecute redraws the pager. If online it starts a sync and update; if not
 * it swaps the progress bar back to the refresh button. It then writes the first-use flag false.
 */
package com.peldevo.pad.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class LoadSectionsTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * A weak reference, so the task does not keep a destroyed fragment alive; each callback skips
     * its work when the fragment is gone.
     */
    private WeakReference<HomeFragment> fragmentRef;
    
    public LoadSectionsTask(final HomeFragment fragment)
    {
        fragmentRef = new WeakReference<HomeFragment>(fragment);
    }
    
    @Override
    protected void onPreExecute()
    {
        HomeFragment fragment = fragmentRef.get();
        if (fragment != null) 
        {
            fragment.showProgress();
        }
    }
    
    @Override
    protected Boolean doInBackground(Void... params)
    {
        return loadSections();
    }

    @Override
    protected void onPostExecute(final Boolean result)
    {
        HomeFragment fragment = fragmentRef.get();
        if (fragment != null) 
        {
            fragment.sectionPagerAdapter.notifyDataSetChanged();
            fragment.updatePageIndicator();
            if (NetworkUtil.isNetworkConnected())
            {
                // The progress bar stays visible here because the sync is still running.
                ActivityNavigator.startSyncAndUpdate(fragment.getActivity());
            }
            else
            {
                if (fragment.refreshButton != null 
                    && fragment.progressBar != null)
                {
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                    fragment.refreshButton.setVisibility(View.VISIBLE);
                }
            }
            
            // Written only when the fragment is still reachable, so if it was collected first the
            // next launch seeds the sections again.
            ConfigPrefs.putConfigBoolean("app_first_use", false, App.getInstance());
        }
    }
    
    private static Boolean loadSections()
    {
        ArrayList<SectionGroup> groups = null;
        try
        {
            // When offline no fetch is tried, groups stays null and the defaults are used below.
            if (NetworkUtil.isNetworkConnected())
            {
                groups = SectionFactory.fetchRecommendGroups();
            }
        }
        catch (BaseException e)
        {
            groups = SectionFactory.getDefaultGroups();
        }
        
        if (groups == null || groups.size() <= 0)
        {
            groups = SectionFactory.getDefaultGroups();
        }
        final SectionManager sm = SectionManager.getInstance();
        // Groups are added on the background thread after the hot section that onActivityCreated() seeded.
        for(SectionGroup g : groups)
        {
            sm.addGroup(g);
        }
        // Returns true in every case; onPostExecute does not read the result.
        return true;
    }
}
