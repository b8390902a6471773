/*
 * Keeps HomeGridFragment in step with background section work by branching on the intent's action
 * string. A section update redraws the grid only when that section's cell is on screen, a sync
 * finish rebuilds the grid adapter, an auth failure shows a dialog for the reported section type,
 * and a combined sync-and-update finish ends the pull refresh.
 */
package com.peldevo.pad.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;

final class SectionUpdateReceiver extends BroadcastReceiver {
    final HomeGridFragment fragment;

    SectionUpdateReceiver(HomeGridFragment homeGridFragment) {
        super();
        fragment = homeGridFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.peldevo.pad.home.gridview.section.update".equals(intent.getAction())) {
            String sectionId = intent.getStringExtra("SectionId");
            // A missing type extra is read as 0.
            int sectionTypeValue = intent.getIntExtra("SectionTypeValue", 0);
            int position = fragment.sectionManager.indexOfSection(sectionId, sectionTypeValue);
            int firstVisible = fragment.gridView.getFirstVisiblePosition();
            int lastVisible = fragment.gridView.getLastVisiblePosition();
            // The grid is redrawn only when the section's position lies within the first and last
            // visible positions, inclusive.
            if (position >= firstVisible && position <= lastVisible) {
                fragment.gridAdapter.notifyDataSetChanged();
            }
        } else if ("com.peldevo.pad.home.section.sync.finish".equals(intent.getAction())) {
            fragment.refreshGridAdapter();
        } else if ("com.peldevo.pad.home.section.oauth.invlid".equals(intent.getAction())) {
            SectionType invalidSectionType = (SectionType) intent.getSerializableExtra("OauthInvlidSectionType");
            ActivityNavigator.showAuthFailedDialog(invalidSectionType, fragment.activity);
        } else if ("com.peldevo.pad.section.sync.and.update.finish".equals(intent.getAction())) {
            fragment.pullRefreshView.onRefreshComplete();
            // The loading view is taken out of the refreshing layout only when firstUse is false.
            if (!fragment.firstUse) {
                fragment.refreshingLayout.removeView(fragment.loadingView);
            }
        }
    }

}
