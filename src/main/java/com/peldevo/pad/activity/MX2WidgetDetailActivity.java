package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldevo.pad.util.TaskExecutor;

/**
 * Detail screen for widget launches; content stays hidden while WidgetDetailLoadTask loads the
 * item.
 */
public class MX2WidgetDetailActivity extends MX2DetailActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailMain.setVisibility(View.INVISIBLE);
        TaskExecutor.execute(new WidgetDetailLoadTask(this, getIntent()), new Integer[0]);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // kept, so that a recreation loads this item and not the one of the first tap
        setIntent(intent);
        detailMain.setVisibility(View.INVISIBLE);
        TaskExecutor.execute(new WidgetDetailLoadTask(this, intent), new Integer[0]);
    }

}
