/*
 * Shows a plain about screen: it inflates the layout and puts a fixed title in the top banner. It
 * wires the banner's back button to the same exit as the system back key, then applies the theme's
 * background.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.util.ThemeManager;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        
        TextView activityTitle = (TextView) findViewById(R.id.top_banner_title);
        activityTitle.setText("\u5173\u4e8e");

        setLeftButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ThemeManager.getInstance().setBackground(this, R.id.about_us_layout, R.drawable.background);
    }

    @Override
    public void onBackPressed() {
        // Both back paths close with the right-push animations, so the screen slides out the same
        // way whichever one is used.
        finish();
        overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
    }
}
