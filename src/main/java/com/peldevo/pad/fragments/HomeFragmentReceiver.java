/*
 * Tells the broadcast actions apart by string and reaches straight into the fragment's
 * package-visible fields. It uses sectionManager to locate an updated section, calls
 * refreshSections after a sync, passes activity to the auth-failure dialog, and uses progressBar
 * and refreshButton to end the refresh spinner. It keeps no state beyond the fragment reference.
 */
package com.peldevo.pad.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.io.Serializable;

/**
 * Routes the four home broadcasts to the fragment. It holds the fragment strongly until it is
 * unregistered.
 */
final class HomeFragmentReceiver extends BroadcastReceiver
{
    final HomeFragment fragment;

    HomeFragmentReceiver(final HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // getAction() can return null; putting the constant first keeps that from throwing, and
        // such an intent simply matches no branch.
        if ("com.peldevo.pad.home.gridview.section.update".equals(intent.getAction()))
        {
            String sectionId = intent.getStringExtra("SectionId");
            // A broadcast without a type value reads as 0.
            int typeValue = intent.getIntExtra("SectionTypeValue", 0);
            // Turns the section's flat position into a page and a cell on that page. If page 1
            // starts at 12, index 14 becomes cell 2.
            int index = fragment.sectionManager.indexOfSection(sectionId, typeValue);
            int page = ScreenLayoutHelper.getPageIndex(index);
            int itemIndex = index - ScreenLayoutHelper.getGridWidth(page);
            fragment.updateSectionItem(page, itemIndex);
        }
        else if ("com.peldevo.pad.home.section.sync.finish".equals(intent.getAction()))
        {
            fragment.refreshSections();
        } 
        else if ("com.peldevo.pad.home.section.oauth.invlid".equals(intent.getAction()))
        {
            // Oauth认证失败
            Serializable serializable = intent.getSerializableExtra("OauthInvlidSectionType");
            // The extra is cast to SectionType; a missing extra passes null.
            ActivityNavigator.showAuthFailedDialog((SectionType)serializable, fragment.activity);
        }
        else if ("com.peldevo.pad.section.sync.and.update.finish".equals(intent.getAction()))
        {
            // The views may not exist yet, because the receiver is registered before the layout.
            if (fragment.refreshButton != null 
                && fragment.progressBar != null)
            {
                // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift
                // when the button comes back.
                fragment.progressBar.setVisibility(View.INVISIBLE);
                fragment.refreshButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
