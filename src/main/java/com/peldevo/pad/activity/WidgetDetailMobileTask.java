/*
 * Initialises the app off the UI thread and applies the section of the widget named by the
 * widgetId extra, which is 0 if absent. It then restores the article from the same intent. The
 * reading record starts only if restoreArticle left an item, and it gets the item's id, its
 * section type value as a string, its section id and whatever applyOrientation returns.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.widget.WidgetSections;

final class WidgetDetailMobileTask extends AsyncTask<Void, Void, Boolean>
{
  final WidgetDetailMobileActivity activity;
  private Intent intent;

  public WidgetDetailMobileTask(WidgetDetailMobileActivity activity, Intent intent)
  {
    this.activity = activity;
    this.intent = intent;
  }

  protected final Boolean doInBackground(Void[] params)
  {
    this.activity.app.initApp();
    int widgetId = this.intent.getIntExtra("widgetId", 0);
    WidgetSections.applyWidgetSection(this.activity, widgetId, this.activity.app);
    return Boolean.valueOf(true);
  }

  protected final void onPostExecute(Boolean result)
  {
    this.activity.restoreArticle(this.intent, null);
    if (this.activity.item != null)
      BehaviorCollector.startReading(this.activity.item.getItemId(), new StringBuilder(String.valueOf(this.activity.item.getSectionType().getValue())).toString(), this.activity.item.getSectionId(), this.activity.applyOrientation());
  }
}
