/*
 * Shows the guide layout in a full-screen activity that closes itself with a fade when the guide
 * view is tapped.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;
import android.view.View;

import com.peldevo.pad.R;

/**
 * One-time guide over the section manager; a tap anywhere closes it.
 */
public class SectionManagerGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() so the cross-fade replaces the default closing animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
}
