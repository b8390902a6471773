package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldevo.pad.util.TaskExecutor;

public class WidgetDetailActivity extends DetailPadActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView.setVisibility(View.INVISIBLE);

        TaskExecutor.execute(new WidgetDetailTask(this, getIntent()));
	}

    @Override
    protected void onNewIntent(Intent intent) {
        // kept, so that a recreation loads this item and not the one of the first tap
        setIntent(intent);
        mainView.setVisibility(View.INVISIBLE);

        TaskExecutor.execute(new WidgetDetailTask(this, intent));
    }
}
