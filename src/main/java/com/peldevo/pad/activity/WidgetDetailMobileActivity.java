package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;

import com.peldevo.pad.util.TaskExecutor;

public class WidgetDetailMobileActivity extends DetailMobileActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaskExecutor.execute(new WidgetDetailMobileTask(this, getIntent()));
	}

    @Override
    protected void onNewIntent(Intent intent) {
        // kept, so that a recreation loads this item and not the one of the first tap
        setIntent(intent);
        TaskExecutor.execute(new WidgetDetailMobileTask(this, intent));
    }
}
