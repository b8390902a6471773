/*
 * Runs app start-up work behind the cover page, then schedules the activity's applyOrientation
 * once the cover has shown long enough. onPreExecute records the start time. doInBackground
 * initializes the app, the screen size, the ad flag and background update tasks, and outside grid
 * home mode it loads the hot section's stored data. onPostExecute marks start-up done before
 * scheduling applyOrientation.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.AppDataApi;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionListLoader;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.feedback.FeedbackApi;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

final class CoverPageLoadTask extends AsyncTask {
    /**
     * Set in onPreExecute on the UI thread and read in onPostExecute to measure how long start-up
     * took.
     */
    long startTime;
    final CoverPageActivity activity;

    CoverPageLoadTask(CoverPageActivity coverpageactivity) {
        super();
        activity = coverpageactivity;
    }

    protected final Object doInBackground(Object params[]) {
        activity.app.initApp();
        // Screen dimensions are recomputed when the physical width is still 0 or when
        // refreshPadFoneType returns true.
        if (DeviceUtil.getPhysicalWidth(activity) == 0 || DeviceUtil.refreshPadFoneType(activity))
            ScreenLayoutHelper.initScreenDimensions(activity);
        boolean flag = ConfigPrefs.getConfigBooleanOr("ADS_COVERPAGE_ISPIRACY", false, activity.app);
        activity.app.setAdPiracy(Boolean.valueOf(flag));
        AppDataApi.startAdvertisementTask();
        AppDataApi.startAppRecommendTask();
        FeedbackApi.startCheckNewFeedbackTask(activity.app);
        SectionListLoader.startUpdate();
        if (AccountUtil.isLoggedIn())
            ActivityNavigator.startFavSync(activity.app, false);
        // A missing home_mode counts as grid, so the hot section is preloaded only when another
        // mode is set.
        if (!ConfigPrefs.getStringWithDefault("home_mode", "grid", activity.app).equals("grid")) {
            Section section = SectionFactory.createHotSection();
            SectionData sectiondata = AppStorage.loadSectionData(section.getId(), section.getSectionType().getValue(), activity.app);
            activity.app.setCurrentSectionData(sectiondata);
        }
        return Boolean.valueOf(true);
    }

    protected final void onPostExecute(Object result) {
        activity.app.markInitComplete();
        activity.app.markFirstInHome();
        // Example: start-up took 1200 ms, so applyOrientation is posted 1800 ms later. A run over
        // 3000 ms gives a negative delay, which the Handler treats as zero. Without a flipButton
        // nothing is posted.
        long elapsed = System.currentTimeMillis() - startTime;
        // keep the cover page visible for at least three seconds
        if (activity.flipButton != null)
            activity.flipButton.postDelayed(new Thread() {
                public final void run() {
                    // showCover is read when the post runs, so if it became false during the wait,
                    // applyOrientation is skipped.
                    if (activity.showCover)
                        activity.applyOrientation();
                }
            }, 3000L - elapsed);
    }

    protected final void onPreExecute() {
        startTime = System.currentTimeMillis();
    }
}
