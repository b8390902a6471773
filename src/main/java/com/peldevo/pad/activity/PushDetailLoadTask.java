/*
 * Runs start-up for XGPushDetailActivity and then opens the home screen. doInBackground does the
 * initialization. onPostExecute, on the UI thread, marks start-up done and calls
 * ActivityNavigator.openHome right away, with no minimum wait. Unlike CoverPageLoadTask, it does
 * not start the feedback check.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.AppDataApi;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.api.SectionListLoader;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

/**
 * Startup work run off the UI thread before the home screen opens. It repeats CoverPageLoadTask's
 * steps, but the home section data comes through SectionLoader instead of AppStorage.
 */
final class PushDetailLoadTask extends AsyncTask {
    final XGPushDetailActivity activity;

    PushDetailLoadTask(XGPushDetailActivity xgpushdetailactivity) {
        super();
        activity = xgpushdetailactivity;
    }

    protected final Object doInBackground(Object params[]) {
        return prepareHomePage();
    }

    protected final void onPostExecute(Object result) {
        activity.app.markInitComplete();
        activity.app.markFirstInHome();
        ActivityNavigator.openHome(activity);
    }

    private Boolean prepareHomePage() {
        activity.app.initApp();
        // Screen dimensions are rebuilt when the width is still unknown (0) or when
        // refreshPadFoneType reports a change.
        if (DeviceUtil.getPhysicalWidth(activity) == 0 || DeviceUtil.refreshPadFoneType(activity))
            ScreenLayoutHelper.initScreenDimensions(activity);
        boolean flag = ConfigPrefs.getConfigBooleanOr("ADS_COVERPAGE_ISPIRACY", false, activity.app);
        activity.app.setAdPiracy(Boolean.valueOf(flag));
        AppDataApi.startAdvertisementTask();
        AppDataApi.startAppRecommendTask();
        SectionListLoader.startUpdate();
        if (AccountUtil.isLoggedIn())
            ActivityNavigator.startFavSync(activity.app, false);
        // Only outside grid home mode (a missing home_mode counts as grid) is the hot section's
        // data fetched and made current.
        if (!ConfigPrefs.getStringWithDefault("home_mode", "grid", activity.app).equals("grid")) {
            Section section = SectionFactory.createHotSection();
            try {
                SectionData sectiondata = SectionLoader.getSectionData(section);
                activity.app.setCurrentSectionData(sectiondata);
            } catch (BaseException baseexception) {
                baseexception.printStackTrace();
            }
        }
        // The result is always true, and onPostExecute ignores it.
        return Boolean.valueOf(true);
    }
}
