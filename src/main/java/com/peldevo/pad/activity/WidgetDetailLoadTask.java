/*
 * Prepares a detail screen launched from a widget. The background step initialises the app and
 * applies the section of the widget named by the intent's widgetId extra, and the UI step then
 * loads the item from the same intent. Item loading waits for that setup because onPostExecute
 * runs only after doInBackground returns, and reading is tracked only when an item was loaded.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.widget.WidgetSections;

final class WidgetDetailLoadTask extends AsyncTask {
    private Intent intent;

    public WidgetDetailLoadTask(MX2WidgetDetailActivity detailActivity, Intent launchIntent) {
        super();
        activity = detailActivity;
        intent = launchIntent;
    }

    protected final Object doInBackground(Object params[]) {
        activity.app.initApp();
        // A missing widgetId extra yields 0.
        int widgetId = intent.getIntExtra("widgetId", 0);
        WidgetSections.applyWidgetSection(activity, widgetId, activity.app);
        return Boolean.valueOf(true);
    }

    protected final void onPostExecute(Object result) {
        activity.loadItem(intent, null);
        if (activity.item != null) {
            BehaviorCollector.startReading(activity.item.getItemId(), (new StringBuilder()).append(activity.item.getSectionType().getValue()).toString(), activity.item.getSectionId(), activity.applyOrientation());
        }
    }

    final MX2WidgetDetailActivity activity;
}
