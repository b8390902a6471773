/*
 * Prepares the app in the background by initialising it and applying the section tied to the
 * widgetId extra (default 0), then loads the item from the intent on the UI thread. doInBackground
 * always returns true, so the result is never checked. The reading start is recorded only when
 * loadItem has set an item.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.widget.WidgetSections;

final class WidgetDetailTask extends AsyncTask<Void, Void, Boolean>
{
  final WidgetDetailActivity activity;
  private Intent intent;

  public WidgetDetailTask(WidgetDetailActivity activity, Intent intent)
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
    this.activity.loadItem(this.intent, null);
    if (this.activity.item != null)
      BehaviorCollector.startReading(this.activity.item.getItemId(), 
    		  new StringBuilder(String.valueOf(this.activity.item.getSectionType().getValue())).toString(), 
    		  this.activity.item.getSectionId(), 
    		  this.activity.applyOrientation());    
  }
}
